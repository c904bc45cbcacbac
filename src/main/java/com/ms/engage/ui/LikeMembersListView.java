/*
 * Shows the people tied to one item: who liked, reacted to, voted on or acknowledged a feed,
 * comment, document, idea or chat message, the members of a direct-message conversation, or the
 * users who can see a to-do priority. initFromIntent reads the launch extras into mode flags, sets
 * the toolbar title and chooses between a flat recycler list and a grouped expandable list.
 * showLikeColleagues then shows cached users from Cache.likeList, Cache.allLikeList,
 * Cache.dmMemberList, the feed or the to-do priority tables, or sends a request when the cache is
 * empty. cacheModified turns each finished request into a handler message, and handleUI calls back
 * into showLikeColleagues or rebuilds the list. initFromIntent must run before any display method,
 * because it assigns both list views and all mode flags.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Cache.VersionCompareUtil;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.people.ColleaguesRecyclerAdapter;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.BigramHeaderAdapterColleague;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.RecyclerItemClickListener;
import com.ms.engage.widget.recycler.StickyHeadersBuilder;
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Receives taps on the expandable list's child rows itself through onChildClick, and uses
 * mHandler, isActivityPerformed and the cacheModified/handleUI hooks inherited through
 * EngageBaseActivity.
 */
public class LikeMembersListView extends EngageBaseActivity implements ExpandableListView.OnChildClickListener
{
    private final String logTag = "LikeMembersListView";
    /**
     * Weak self reference passed as the Context to adapters, toasts and requests; onDestroy clears
     * it and onStart creates it again if it is empty.
     */
    private WeakReference<LikeMembersListView> contextRef;
    private EmptyRecyclerView recyclerView;
    private ColleaguesRecyclerAdapter colleaguesAdapter;
    private ExpandableListView expandableListView;
    private  ExpandableLikeAdapter expandableAdapter;

    private MAToolBar toolBar;
    /**
     * Backing list for the flat recycler view; the adapter is given this same Vector, so
     * showDetailsView can index it by the tapped position.
     */
    private final Vector<EngageUser> users = new Vector<>();
    /**
     * Group key mapped to its users, copied from Cache.allLikeList; being a LinkedHashMap,
     * iteration order matches the group positions that the expandable list expands and selects.
     */
    private final LinkedHashMap<String, List<EngageUser>> groupedUsers = new LinkedHashMap<>();
    private String feedId = null;
    private String commentId = null;
    private String docId = null;
	/**
	 * Caller-supplied mode: 1 asks for a "reactions" title, and it is also compared against the
	 * string resource ids str_downvote and str_upvote to pick the vote titles and the downvote
	 * request.
	 */
	private int from = 0;
    private String parentCommentId = null;
    private boolean isDirectMessage = false;

    private Feed feed;
	private boolean isPost = false;
    /**
     * An empty value selects the flat recycler; any other value selects the grouped expandable
     * list and is matched against group keys to choose which group gets selected.
     */
    private String type = "";
    private boolean isIdea = false;
    private boolean isReadOnlyView = false;
    private boolean isTodoPriority = false;
    private int mode = 0;
    private int selectedTodoPriority;
    /**
     * Set in onCreate from the stored version check and sent as Server_version "yes" or "no" with
     * every like or idea request.
     */
    private boolean isNewServerVersion = false;
    /**
     * Set from the boolean carried by a 652 page response; once true, the footer is hidden and no
     * more pages are requested.
     */
    private boolean isAllUsersLoaded = false;
    /**
     * Guard that allows only one DM page request at a time; it is cleared when a 652 response
     * arrives, whether it succeeds or fails.
     */
    private boolean isLoadingMore = false;
    private boolean isChatReaction = false;
    private String convMessageId = "";


    /**
     * Handles only transactions the base class left unhandled. Errors become message what 1 / arg2
     * 4 carrying the error text. Successful like, idea and reaction requests become what 1 / arg1
     * 3 / arg2 3, and a DM page response (652) becomes what 1 / arg1 652 / arg2 3.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction)
    {
        MResponse response = super.cacheModified(transaction);

        int msgId = transaction.requestType;

        if (!response.isHandled)
        {
            Message msg;
            if (response.isError)
            {
                // Clearing the flag after a failed DM page lets the load-more listener ask for
                // that page again.
                if (msgId == 652) {
                    isLoadingMore = false;
                }
                msg = mHandler.obtainMessage(1, msgId, 4, response.errorString);
                mHandler.sendMessage(msg);
            }
            else
            {
                switch (msgId)
                {
                    case 122:
                    case 320:
                    case 348:
                    case 359:
                    case 687:
                        Log.d(logTag, "gotResponse() - response :: " + transaction.mResponse.response);
                        // Success needs error_code equal to "200"; any other code, or a missing
                        // code, goes to notifyNoMembers, and the method returns before msg is
                        // sent.
                        if (transaction.mResponse.response.containsKey("error_code") && transaction.mResponse.response.get("error_code").equals("200"))
                        {
                            if(!isIdea && !isChatReaction) {

                                // The flat form needs a non-empty "liked_list" ArrayList inside
                                // data. The grouped, idea and chat forms only need a non-empty
                                // data map.
                                if(type.isEmpty()) {

                                    ArrayList<EngageUser> list = null;
                                    if (transaction.mResponse.response.get("data") != null) {
                                        list = (ArrayList<EngageUser>) ((HashMap<String, Object>) transaction.mResponse.response.get("data")).get("liked_list");
                                    }
                                    if (list != null && list.size() > 0) {
                                        msg = mHandler.obtainMessage(1, 3, 3);
                                    } else {
                                        // Returning early matters, because msg is assigned only on
                                        // the success paths and the sendMessage below would
                                        // otherwise use it unassigned.
                                        notifyNoMembers();
                                        return response;
                                    }
                                } else {
                                    HashMap<String, Object> map = null;
                                    if (transaction.mResponse.response.get("data") != null) {
                                        map = (HashMap<String, Object>) transaction.mResponse.response.get("data");
                                    }
                                    if (map != null && map.size() > 0) {
                                        msg = mHandler.obtainMessage(1, 3, 3);
                                    } else {
                                        notifyNoMembers();
                                        return response;
                                    }
                                }
                            }else {
                                HashMap<String, Object> map = null;
                                if (transaction.mResponse.response.get("data") != null) {
                                    map = (HashMap<String, Object>) transaction.mResponse.response.get("data");
                                }
                                if (map != null && map.size() > 0) {
                                    msg = mHandler.obtainMessage(1, 3, 3);
                                } else {
                                    notifyNoMembers();
                                    return response;
                                }
                            }
                        }else
                        {
                            notifyNoMembers();
                            return response;
                        }
                        // The message carries no payload; handleUI reads the user lists from
                        // Cache.likeList or Cache.allLikeList, not from this response.
                        mHandler.sendMessage(msg);
                        break;
                    case 652:

                        isLoadingMore = false;
                        // extraInfo travels as msg.obj, and handleUI casts it to boolean as
                        // isAllUsersLoaded.
                        msg = mHandler.obtainMessage(1, msgId, 3, transaction.extraInfo);
                        mHandler.sendMessage(msg);

                        break;

                }
            }
        }

        return response;
    }

    /**
     * Message what 1 reports request results from cacheModified. Message what 2 reports local
     * events: arg1 4 comes from notifyNoMembers, and -129 comes from onActivityResult, update and
     * UIStale.
     */
    @Override
    public void handleUI(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                switch (msg.arg2)
                {
                    case 4:
                        // An error response shows the empty label, and a toast only when the error
                        // text is not blank.
                        String errorMsg = (String) msg.obj;
                        //No data available
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.empty_list_label)).setText(R.string.empty_colleague_list_msg);
                        if(errorMsg!=null && errorMsg.trim().length()>0) {
                            MAToast.makeText(contextRef.get(), errorMsg, Toast.LENGTH_SHORT);
                        }
                        break;

                    case 3:
                        if(!isIdea && !isChatReaction) {
                            // A DM page response rebuilds from Cache.dmMemberList with skip set,
                            // so an empty page is shown as it is instead of asking for page 1
                            // again.
                            if (isDirectMessage && msg.arg1 == 652){
                                isAllUsersLoaded = (boolean) msg.obj;
                                loadDmMembers(true);
                                return;
                            }
                            // For each mode, a non-empty cache goes through showLikeColleagues; an
                            // empty cache falls through to showEmptyState.
                            if(type.isEmpty()) {
                                if (!Cache.likeList.isEmpty()) {
                                    showLikeColleagues();
                                    return;
                                }
                            }else {
                                if(!Cache.allLikeList.isEmpty()) {
                                    showLikeColleagues();
                                    return;
                                }
                            }
                        }else {
                            if(!Cache.allLikeList.isEmpty()) {
                                showLikeColleagues();
                                return;
                            }
                        }
                        showEmptyState();
                        break;
                }
                break;

            case 2:
                switch (msg.arg1)
                {
                    case 4:
                        showEmptyState();
                        break;
                    case -129:
                    case 220:
                        // After members change in a paged DM, the cached pages are dropped and
                        // loading restarts at page 1. A conversation that fits in one page is
                        // rebuilt from the feed's recipients instead.
                        if(isDirectMessage)
                        {
                            if(!isLastPage()){
                                Cache.dmMemberList.clear();
                                isAllUsersLoaded = false;
                                isLoadingMore = false;
                                loadDmMembers(false);
                                return;
                            }
                            users.clear();
                            users.addAll(((DirectMessage)feed).toUsers);
                            // The conversation creator is appended when missing from toUsers, so
                            // the starter is always listed.
                            EngageUser creator = MAColleaguesCache.getColleague(feed.fromUserId);
                            if (!((DirectMessage) feed).toUsers.contains(creator)) {
                                users.add(creator);
                            }
                        }
                        // Outside DMs this simply redisplays the current contents of users.
                        buildColleagueList(users);
                        break;

                }
                break;
        }
    }

    public LikeMembersListView(){

    }

    @Override
    public void onClick(View view) {

        // Opens ShareScreen seeded with the conversation's current recipient ids; request code 52
        // brings control back to onActivityResult, which reloads the members.
        if(view.getId() == R.id.image_action_btn){
            Intent intent = new Intent(contextRef.get(), ShareScreen.class);
            intent.putExtra("feedId", feed.id);
            intent.putExtra("data", "");
            intent.putExtra("shareValue", 229);
            intent.putStringArrayListExtra("userIDList", ((DirectMessage) feed).toUserIDList);

            isActivityPerformed = true;
            startActivityForResult(intent, 52);
        }else {
            super.onClick(view);
        }
    }

    /**
     * Creates the adapter on the first call and only swaps its data afterwards, so the
     * chat-reaction flag is applied only when the adapter is created.
     */
    private void setupExpandableList(LinkedHashMap<String, List<EngageUser>> items){
        Log.d(logTag, "buildLikeMembersListView() - start() ");

        if(expandableAdapter == null){
            expandableAdapter = new ExpandableLikeAdapter(contextRef.get(), items);
            expandableAdapter.setIsChatReaction(isChatReaction);
            expandableListView.setAdapter(expandableAdapter);
        }else{
            expandableAdapter.setData(items);
            expandableAdapter.notifyDataSetChanged();
        }

        // Child taps are routed to this activity's onChildClick.
        expandableListView.setOnChildClickListener(contextRef.get());

        Log.d(logTag, "buildTeamMembersListView() - end() ");
    }

    /**
     * Sorts items by name and then either creates the recycler adapter or refreshes it. The same
     * users Vector is passed on each call, so the adapter, the click listener and showDetailsView
     * all read one list.
     */
    private void buildColleagueList(Vector<EngageUser> items){
        Log.d(logTag, "buildLikeMembersListView() - start() ");

        Cache.sortColleaguesByName(items);

        // The DM variant of the adapter takes an extra flag and gets a load-more listener and a
        // footer. Other modes use the basic adapter with sticky letter headers.
        if(colleaguesAdapter == null){
            if(isDirectMessage){
                colleaguesAdapter = new ColleaguesRecyclerAdapter(contextRef.get(), contextRef.get(), R.layout.colleague_item_basic, items, false, true);
                // Loads the next page of DM members, 200 users per page
                colleaguesAdapter.onLoadMoreListener = () -> {
                    if(!isLoadingMore){
                        int count = items.size();
                        // Page number assumes full pages of 200: 200 loaded users give page 2, 399
                        // users also give page 2, and 400 give page 3.
                        int pageNumber = (count / 200) + 1;
                        isLoadingMore = true;
                        RequestUtility.getDMUserList(contextRef.get(), feedId, pageNumber);
                    }
                };
                // The loading footer is shown only when the feed reports remaining users, not all
                // users are loaded, and at least 200 items are present; with 150 items the footer
                // is always hidden.
                if(isLastPage() || isAllUsersLoaded || items.size() < 200){
                    colleaguesAdapter.setFooter(false);
                }else{
                    colleaguesAdapter.setFooter(true);
                }
            }else{
                colleaguesAdapter = new ColleaguesRecyclerAdapter(contextRef.get(), contextRef.get(), R.layout.colleague_item_basic, items, false);
            }
            recyclerView.setAdapter(colleaguesAdapter);
            // The touch listener and the sticky header decoration are attached only when the
            // adapter is created, so later rebuilds do not stack duplicates.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(contextRef.get(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View childView, int position) {

                    isActivityPerformed = true;
                    // Positions index into items, which is the same users vector that
                    // showDetailsView reads. A position equal to items.size() lies past the last
                    // user and opens nothing.
                    if(childView != null && !isReadOnlyView && position != items.size()){
                        showDetailsView(position);
                    }
                }
            }));

            StickyHeadersBuilder builder = new StickyHeadersBuilder()
                    .setAdapter(colleaguesAdapter)
                    .setRecyclerView(recyclerView)
                    .setStickyHeadersAdapter(new BigramHeaderAdapterColleague(colleaguesAdapter.getData()));
            StickyHeadersItemDecoration decor = builder.build();
            // Sticky headers are built in every mode but attached only outside DMs.
            if(!isDirectMessage) {
                recyclerView.addItemDecoration(decor);
            }
        }else{
            // DM rebuilds recompute the footer and pass the data again. Other modes rely on the
            // adapter already holding the same users Vector.
            if(isDirectMessage){
                if(isLastPage() || isAllUsersLoaded || items.size() < 200){
                    colleaguesAdapter.setFooter(false);
                }else{
                    colleaguesAdapter.setFooter(true);
                }
                colleaguesAdapter.setData(items);
                colleaguesAdapter.notifyData();
            }else{
                colleaguesAdapter.notifyDataSetChanged();
            }
        }

        Log.d(logTag, "buildTeamMembersListView() - end() ");
    }


    /**
     * If nothing has been shown yet, this leads to the empty state through what 2 / arg1 4.
     * Otherwise the current list stays, and a what -1 message carrying the no-members text is
     * sent.
     */
    private void notifyNoMembers(){
        Message msg;
        if(users.size() == 0) {
            msg = mHandler.obtainMessage(2, 4, 4);
        }else {
            msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.no_members_available));
        }
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any return from ShareScreen, whatever its result code, triggers the same member refresh
        // as a stale update.
        if(requestCode == 52){
            Message msg = mHandler.obtainMessage(2, -129, -129);
            mHandler.sendMessage(msg);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the launch extras into fields, picks the toolbar title, chooses which list view is
     * visible and resets the shared caches. Extras are ignored for ACTION_VIEW intents, so those
     * keep the default flags and the flat list.
     */
    private void initFromIntent() {

        Intent intent = getIntent();

        Bundle bundle;

        Log.d(logTag, "onCreate() - intent.getAction() :: " + intent.getAction());

        toolBar.removeAllActionViews(); // remove views added previously
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
        MAThemeUtil.INSTANCE.setProgressBarColor(findViewById(R.id.progress));

        if (!(Intent.ACTION_VIEW.equals(intent.getAction())))
        {
            bundle = intent.getExtras();

            if(bundle != null) {

                feedId = bundle.getString("feedId");
                commentId = bundle.getString("commentId");
                docId = bundle.getString("docId");
                parentCommentId = bundle.getString("parentCommentId");
                from = bundle.getInt("from", 0);
                isDirectMessage = bundle.getBoolean("isDirectMessage");
                isIdea = bundle.getBoolean("isIdea");
                isTodoPriority = bundle.getBoolean("isTodoPriority");
                mode = bundle.getInt("mode");
                selectedTodoPriority = bundle.getInt("selectedTodoPriority");

                // These optional keys are read only when present, so a missing type stays "" and
                // never becomes null, which keeps the later type.isEmpty() checks working.
                if(bundle.containsKey("isChatReaction"))
                    isChatReaction = bundle.getBoolean("isChatReaction");

                if(bundle.containsKey("conv_message_id"))
                    convMessageId = bundle.getString("conv_message_id");

                if(bundle.containsKey("type"))
                    type = bundle.getString("type");

				if(bundle.containsKey("isPost"))
					isPost = bundle.getBoolean("isPost");

                if (bundle.containsKey("isReadOnlyView"))
                    isReadOnlyView = bundle.getBoolean("isReadOnlyView");

                // Title priority is commentId, then feedId, then docId, then to-do priority, then
                // chat reaction; at most one branch runs.
                if(commentId != null){
                    toolBar.removeAllActionViews(); // remove views added previously
                    if(from == 1){
                        toolBar.setActivityName(getString(R.string.str_reactions),contextRef.get(),true);
                    }else{
                        String activityName = getString(R.string.str_like_this);
                        if(from == R.string.str_downvote){
                            activityName = getString(R.string.str_who_downvoted);
                        }else if(from == R.string.str_upvote){
                            activityName = getString(R.string.who_upvote);
                        }
                        toolBar.setActivityName(ConfigurationCache.ColleaguePluralName + " " + activityName, contextRef.get(), true);
                    }
                }else if(feedId != null){

                    toolBar.removeAllActionViews(); // remove views added previously

                    // feed may be null when it is not cached; the DM paths in showLikeColleagues
                    // then skip display.
                    feed = FeedsCache.getInstance().getFeed(feedId);
                    if(isDirectMessage){
                        toolBar.setActivityName(getString(R.string.str_members_in_conv), contextRef.get(), true);

                        // The add-member button is offered only for editable conversations that
                        // are not approval DMs.
                        if (!isReadOnlyView && !isApprovalDM()) {
                            toolBar.setTextAwesomeButtonAction(R.drawable.add_coworker_to_dm, R.string.far_fa_user_plus, contextRef.get());
                        }
                    }else {
                        if (isIdea) {
                            toolBar.setActivityName(getString(R.string.str_relevant), contextRef.get(), true);
                        } else {
                            if (feed != null) {
                                if(from == 1){
                                    toolBar.setActivityName(getString(R.string.str_reactions),contextRef.get(),true);
                                }else{
                                    // Grouping is (category is "A") or isAcked, so an acknowledged
                                    // feed gets the read/ack title whatever its category; "I" and
                                    // "S" categories get the vote title.
                                    if (feed.category != null && feed.category.equalsIgnoreCase("A") || feed.isAcked) {
                                        toolBar.setActivityName(ConfigurationCache.ColleaguePluralName + " " + ((feed instanceof DirectMessage) ? getString(R.string.str_read_this) : getString(R.string.str_ack_this)), contextRef.get(), true);
                                    } else if (feed.category != null && (feed.category.equalsIgnoreCase("I") || feed.category.equalsIgnoreCase("S"))) {
                                        toolBar.setActivityName(getString(R.string.ppl_who_u_vote), contextRef.get(), true);
                                    } else {
                                        toolBar.setActivityName(getString(R.string.str_reactions), contextRef.get(), true);
                                    }
                                }
                            } else {
                                if(from == 1){
                                    toolBar.setActivityName(getString(R.string.str_reactions),contextRef.get(),true);
                                }else{
                                    toolBar.setActivityName(ConfigurationCache.ColleaguePluralName + " " + getString(R.string.str_like_this), contextRef.get(), true);
                                }
                            }
                        }
                    }
                }else if(docId != null){
                    toolBar.removeAllActionViews(); // remove views added previously
					toolBar.setActivityName(ConfigurationCache.ColleaguePluralName + " " +getString(R.string.str_like_this),contextRef.get(),true);
                }else if(isTodoPriority){
                    toolBar.removeAllActionViews();
                    toolBar.setActivityName(getString(R.string.str_visible_to),contextRef.get(),true);
                }else if(isChatReaction){
                    toolBar.removeAllActionViews();
                    toolBar.setActivityName(getString(R.string.str_reactions),contextRef.get(),true);
                }

                // A non-empty title shows the post header and always replaces the toolbar name
                // with the "like this" title set above.
                String title = bundle.getString("title", "");
                if (title.length() != 0) {
                    String creatorImageURL = bundle.getString("creatorImageURL");
                    String creatorName = bundle.getString("creatorName", "");
                    if(!creatorName.isEmpty()){
                        findViewById(R.id.post_header_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.post_header_separator).setVisibility(View.VISIBLE);
                        SimpleDraweeView profileImg = findViewById(R.id.sender_profile_img);
                        // Photo shape 2 turns the avatar round, and only when the hierarchy
                        // already has rounding parameters.
                        if(Utility.getPhotoShape(contextRef.get()) == 2){
                            RoundingParams roundingParams = profileImg.getHierarchy().getRoundingParams();
                            if(roundingParams != null) {
                                roundingParams.setRoundAsCircle(true);
                                profileImg.getHierarchy().setRoundingParams(roundingParams);
                            }
                        }

                        profileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(contextRef.get(), creatorName));
                        // An empty or missing URL sets Uri.EMPTY, so the placeholder built from
                        // the creator's name stays visible.
                        if (creatorImageURL == null || creatorImageURL.isEmpty()) {
                            profileImg.setImageURI(Uri.EMPTY);
                        } else {
                            profileImg.setImageURI(Uri.parse(creatorImageURL));
                        }
                    }

                    ((TextView) findViewById(R.id.post_title)).setText(title);
                    toolBar.setActivityName(ConfigurationCache.ColleaguePluralName + " " + getString(R.string.str_like_this),contextRef.get(),true);
                }
            }
        }
        findViewById(R.id.colleague_swipeRefreshLayout).setVisibility(View.GONE);

        recyclerView = findViewById(R.id.colleagues_recycler);

        UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list_label, contextRef.get(), null);
        findViewById(R.id.search_box_layout).setVisibility(View.GONE);
        expandableListView = findViewById(R.id.expandable_colleague_list);

        // The same type test chooses the request and display path in showLikeColleagues, so these
        // visibilities must agree with it.
        if(type.isEmpty()){
            recyclerView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
        }

        // Both like caches are emptied so showLikeColleagues requests fresh data for this target
        // instead of showing the previous one.
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        // Cached DM pages are kept only while the recorded last-visited id equals this feedId; a
        // different id clears them and records this feedId.
        if(Cache.lastVisitedDMUserListFeedId != null && !Cache.lastVisitedDMUserListFeedId.equals(feedId)){
            Cache.dmMemberList.clear();
            Cache.lastVisitedDMUserListFeedId = feedId;
        }
    }
    /**
     * Redisplays the list on resume, but only for non-ACTION_VIEW launches, the same condition
     * under which initFromIntent read the extras.
     */
    private void refreshOnResume() {

        Intent intent = getIntent();

        if (!(Intent.ACTION_VIEW.equals(intent.getAction())))
        {
            showLikeColleagues();
        }
    }

    private boolean isLastPage(){
        // True when the feed reports no remaining users: null, "" or "0"; for example "15" returns
        // false and enables paging. Requires feed to be non-null.
        return feed.remainingUserCount == null || feed.remainingUserCount.isEmpty() || (feed.remainingUserCount.equals("0"));
    }

    public boolean isApprovalDM(){
        // An approval DM is a DirectMessage with a non-null feedAction.
        return feed instanceof DirectMessage && ((DirectMessage) feed).feedAction != null;
    }
	
	  /**
	   * Returns like_count to the caller: the size of users for the flat list, or the size of the
	   * "liked_list" group for the grouped list, and 0 when that group is absent. Called before
	   * finish on back, home and toolbar navigation.
	   */
	  private void finishWithResult(){

        Intent resultIntent;

        if(type.isEmpty()){
            resultIntent = new Intent();
            Vector<EngageUser> likeList;
            if(users != null){
                likeList = users;
            }else{
                likeList = new Vector<>();
            }
            resultIntent.putExtra("like_count", likeList.size());
        }else{
            resultIntent = new Intent();
            List<EngageUser> list;
            if(groupedUsers != null && groupedUsers.get("liked_list") != null){
                list = groupedUsers.get("liked_list");
            }else{
                list = new ArrayList<>();
            }
            resultIntent.putExtra("like_count", list.size());
        }


        setResult(RESULT_OK, resultIntent);

        Cache.likeList.clear();
    }
	
    public void update(HashMap userInterestChanges) {


        // Any non-empty change map triggers the same what 2 / -129 refresh as a return from
        // ShareScreen.
        if (userInterestChanges != null && userInterestChanges.size() > 0) {

            Message msg = mHandler.obtainMessage(2, -129, -129);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Copies the cached DM members into users. It displays them if there are any, when skip is
     * set, or when all users are loaded; otherwise it shows progress and requests page 1, whose
     * reply returns through handleUI with skip set.
     */
    private void loadDmMembers(boolean skip){
        users.clear();
        users.addAll(Cache.dmMemberList);
        if(!users.isEmpty() || skip || isAllUsersLoaded) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            buildColleagueList(users);
        }else {
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            RequestUtility.getDMUserList(contextRef.get(), feedId, 1);
        }
    }

    /**
     * Central display step for every mode: on a cache hit it shows the users, and on a miss it
     * shows progress and sends the request for the mode. The reply then passes through
     * cacheModified and handleUI back to this method.
     */
    private void showLikeColleagues(){
        Log.d(logTag, "showLikeColleagues() - start()");

        if(isDirectMessage){
            if(feed != null) {
                // Paged conversations load through Cache.dmMemberList; a conversation that fits in
                // one page is built from toUsers plus the creator.
                if(!isLastPage()){
                    loadDmMembers(false);
                }else{
                    users.clear();
                    users.addAll(((DirectMessage)feed).toUsers);
                    EngageUser creator = MAColleaguesCache.getColleague(feed.fromUserId);
                    if (!((DirectMessage) feed).toUsers.contains(creator)) {
                        users.add(creator);
                    }
                    buildColleagueList(users);
                }
            }
        }else {
            if (isTodoPriority) {
                users.clear();
                // Looks in the main priority table first, and falls back to the other table when
                // the priority is missing there or mode is 1.
                ToDoItem.Priority priority = ToDosCache.toDoPriorityMaster.get(selectedTodoPriority);
                if (priority == null || mode == 1) {
                    priority = ToDosCache.toDoPriorityMasterOther.get(selectedTodoPriority);
                }

                users.addAll(priority.shareUsersList);
                buildColleagueList(users);
            } else if (isIdea) {
                groupedUsers.clear();
                groupedUsers.putAll(Cache.allLikeList);
                // Idea reactions are requested only for a non-empty feedId, using request type
                // 359, which cacheModified accepts.
                if(feedId != null && !feedId.isEmpty()) {
                    if (groupedUsers == null || groupedUsers.size() == 0) {
                        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_list_label).setVisibility(View.GONE);

                        HashMap<String, String> params = new HashMap<>();
                        params.put("feedID", feedId);
                        params.put("Server_version", isNewServerVersion ? "yes" : "no");
                        RequestUtility.sendIdeaLikeMembersRequest(contextRef.get(), feedId, 359, params);
                    } else if (groupedUsers != null && groupedUsers.size() > 0) {
                        findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        findViewById(R.id.expandable_colleague_list).setVisibility(View.VISIBLE);

                        setupExpandableList(groupedUsers);
                        int chosenItem = 0;
                        int grouPos = 0;
                        // Expands every group and selects the last one whose key starts with type,
                        // ignoring case. With type "lik" and keys "liked_list", "love", "likes",
                        // group 2 is chosen; when nothing matches, group 0 stays selected.
                        for (Map.Entry<String, List<EngageUser>> entry : groupedUsers.entrySet()) {
                            if (String.valueOf(entry.getKey()).toLowerCase().startsWith(type.toLowerCase())) {
                                chosenItem = grouPos;
                            }
                            expandableListView.expandGroup(grouPos);
                            grouPos++;
                        }
                        expandableListView.setSelectedGroup(chosenItem);
                    }
                }
			} else if (!isChatReaction){

                if(type.isEmpty()) {
                    users.clear();
                    users.addAll(Cache.likeList);
                    if (users == null || users.size() == 0) {
                        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_list_label).setVisibility(View.GONE);

                        HashMap<String, String> params = new HashMap<>();
                        params.put("feedID", feedId);
						// isPost is sent as the text "true" or "false".
						params.put("isPost", "" + isPost);
                        params.put("Server_version", isNewServerVersion ? "yes" : "no");
                        if (commentId != null)
                            params.put("commentID", commentId);
                        // "-1" stands in as parentCommentID when the comment has no parent.
                        if(parentCommentId != null)
                            params.put("parentCommentID", parentCommentId);
                        else
                            params.put("parentCommentID", "-1");
                        // Downvote lists use the comment-based downvote request; documents use the
                        // file like list; everything else uses request 122, with "" asking for the
                        // flat list.
                        if(from == R.string.str_downvote){
                            RequestUtility.sendDownvoteMembersRequest(contextRef.get(), commentId, params);
                        }else{
                            if(docId != null){
                                RequestUtility.getFileLikeList(docId, contextRef.get());
                            }else{
                                RequestUtility.sendLikeMembersRequest(contextRef.get(), feedId, commentId, 122, params, "");
                            }
                        }
                    } else if (users != null && users.size() > 0) {
                        findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        buildColleagueList(users);
                    }
                }else {
                    groupedUsers.clear();
                    groupedUsers.putAll(Cache.allLikeList);
                    if (groupedUsers == null || groupedUsers.size() == 0) {
                        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                        findViewById(R.id.empty_list_label).setVisibility(View.GONE);

                        HashMap<String, String> params = new HashMap<>();
                        params.put("feedID", feedId);
						params.put("isPost", "" + isPost);
                        params.put("Server_version", isNewServerVersion ? "yes" : "no");
                        if (commentId != null)
                            params.put("commentID", commentId);
                        if(parentCommentId != null)
                            params.put("parentCommentID", parentCommentId);
                        else
                            params.put("parentCommentID", "-1");
                        if(from == R.string.str_downvote){
                            RequestUtility.sendDownvoteMembersRequest(contextRef.get(), commentId, params);
                        }else{
                            // The "ALL" argument requests the grouped form, which lands in
                            // Cache.allLikeList.
                            RequestUtility.sendLikeMembersRequest(contextRef.get(), feedId, commentId, 122, params, "ALL");
                        }
                    } else if (groupedUsers != null && groupedUsers.size() > 0) {
                        findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                        findViewById(R.id.progress_large).setVisibility(View.GONE);
                        expandableListView.setVisibility(View.VISIBLE);

                        setupExpandableList(groupedUsers);
                        int chosenItem = 0;
                        int grouPos = 0;
                        for (Map.Entry<String, List<EngageUser>> entry : groupedUsers.entrySet()) {
                            if (String.valueOf(entry.getKey()).toLowerCase().startsWith(type.toLowerCase())) {
                                chosenItem = grouPos;
                            }
                            expandableListView.expandGroup(grouPos);
                            grouPos++;
                        }
                        expandableListView.setSelectedGroup(chosenItem);
                    }
                }
            } else {
                //for chat reaction
                groupedUsers.clear();
                groupedUsers.putAll(Cache.allLikeList);
                // Chat reactions are requested by the conversation message id alone, without the
                // feed parameters.
                if (groupedUsers == null || groupedUsers.size() == 0) {
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                    RequestUtility.getChatReactionsRequest(contextRef.get(), convMessageId);
                } else if (groupedUsers != null && groupedUsers.size() > 0) {
                    findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                    findViewById(R.id.progress_large).setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    findViewById(R.id.expandable_colleague_list).setVisibility(View.VISIBLE);

                    setupExpandableList(groupedUsers);
                    int chosenItem = 0;
                    int grouPos = 0;
                    for (Map.Entry<String, List<EngageUser>> entry : groupedUsers.entrySet()) {
                        // Unlike the idea and like paths, chat reactions select a group only on an
                        // exact, case-sensitive key match.
                        if (String.valueOf(entry.getKey()).equals(type)) {
                            chosenItem = grouPos;
                        }
                        expandableListView.expandGroup(grouPos);
                        grouPos++;
                    }
                    expandableListView.setSelectedGroup(chosenItem);
                }
            }
        }
        Log.d(logTag, "showLikeColleagues() - end() ");
    }



    /**
     * Hides the expandable list and progress and shows the empty-list message; the recycler's
     * visibility is left as it is.
     */
    private void showEmptyState() {


        findViewById(R.id.expandable_colleague_list).setVisibility(View.GONE);
        findViewById(R.id.progress_large).setVisibility(View.GONE);
        findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.empty_list_label)).setText(R.string.empty_colleague_list_msg);

    }

    /**
     * The tapped user's own id opens SelfProfileView and any other id opens ColleagueProfileView;
     * guest users open neither. The position must index users, which backs the recycler.
     */
    private void showDetailsView(int position)
    {
        Log.d(logTag, "showDetailsView() - end() " + position);

        Cache.getInstance().buildColleaguesActionList(contextRef.get());
        Log.d(logTag, "showDetailsView() - felixId :: " + users.get(position).id);

        Intent viewProfileIntent = null;

        if (users.get(position).id != null && users.get(position).id.equals(Engage.felixId)) {

            if (!Engage.isGuestUser) // guestLogin
                viewProfileIntent = new Intent(contextRef.get(), SelfProfileView.class);
        } else if (!Engage.isGuestUser) // guestLogin
            viewProfileIntent = new Intent(contextRef.get(), ColleagueProfileView.class);

        if (viewProfileIntent != null) {
            viewProfileIntent.putExtra("felixId", users.get(position).id);
            viewProfileIntent.putExtra("currentTabNumber", 1);
            isActivityPerformed = true;
            startActivity(viewProfileIntent);
        }
    }

    @Override
    public void UIStale(int requestCode) {

        // Only request code 220 is handled; it posts what 2 with arg1 -129, which handleUI treats
        // as a member refresh.
        switch (requestCode) {

            case 220:
                Message msg = mHandler.obtainMessage(2, -129, requestCode);
                mHandler.sendMessage(msg);
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Same profile routing as showDetailsView, but the user comes from the expandable adapter
        // by group and child position; an id of -1 opens nothing. Returning false leaves the click
        // unconsumed.
        isActivityPerformed = true;
        if (id != -1) {

            Log.d(logTag, "showDetailsView() - end() " + groupPosition);

            Cache.getInstance().buildColleaguesActionList(contextRef.get());
            Log.d(logTag, "showDetailsView() - felixId :: " + expandableAdapter.getUser(groupPosition, childPosition).id);

            Intent viewProfileIntent = null;

            if (expandableAdapter.getUser(groupPosition, childPosition).id != null && expandableAdapter.getUser(groupPosition, childPosition).id.equals(Engage.felixId)) {

                if (!Engage.isGuestUser) // guestLogin
                    viewProfileIntent = new Intent(contextRef.get(), SelfProfileView.class);
            } else if (!Engage.isGuestUser) // guestLogin
                viewProfileIntent = new Intent(contextRef.get(), ColleagueProfileView.class);

            if (viewProfileIntent != null) {
                viewProfileIntent.putExtra("felixId", expandableAdapter.getUser(groupPosition, childPosition).id);
                viewProfileIntent.putExtra("currentTabNumber", 1);
                isActivityPerformed = true;
                startActivity(viewProfileIntent);
            }
        }
        return false;
    }
	
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate() - start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colleagues_list_layout);
        contextRef = new WeakReference<>(this);
        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(contextRef.get(), toolbar);

        // Compares the stored version value, defaulting to "0.0", with "12.92"; any result above
        // -1 marks the server as new.
        int compare = VersionCompareUtil.compareStoredVersion(PulsePreferencesUtility.INSTANCE, contextRef.get(), "mangoapps_current_version", "0.0", "12.92");
        isNewServerVersion =  compare > -1;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isActivityPerformed = true;
                finishWithResult();
                finish();
            }
        });
        // Setup waits for the push service. If it is not running yet, onServiceStartCompleted
        // performs initFromIntent and the first display later.
        if (PushService.isRunning) {

            initFromIntent();
        }
        Log.d(logTag, "onCreate() - end");
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy() - start() ");
        // Clearing the reference lets contextRef.get() return null after destruction; onStart
        // creates it again if the activity starts once more.
        contextRef.clear();
        Log.d(logTag, "onDestroy() - end() ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(logTag, "onKeyDown() - start " + keyCode);

        // Back stores the result first, and the default key handling that follows then finishes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            isActivityPerformed = true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {

            isActivityPerformed = true;
        }

        Log.d(logTag, "onKeyDown() - end");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            isActivityPerformed = true;
            finishWithResult();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the activity is paused i.e. when the activity is still visible but user is interacting with another activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "onPause() - start() ");
        Log.d(logTag, "onPause() - end() ");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * Called when the activity is resumed.
     */
    @Override
    protected void onResume() {
        Log.d(logTag, "onResume() - start() ");
        super.onResume();
        // Redisplay on resume also waits for the push service, so initFromIntent has already run
        // whenever this path fires.
        if (PushService.isRunning) {
            refreshOnResume();
        }
        Log.d(logTag, "onResume() - end() ");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(logTag, "onServiceStartCompleted : BEGIN ");
        super.onServiceStartCompleted();
        // Recreates the toolbar with a default "like this" title; initFromIntent then replaces it
        // whenever the extras pick a more specific title.
        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(contextRef.get(), toolbar);
        toolBar.setActivityName(ConfigurationCache.ColleaguePluralName + " " + getString(R.string.str_like_this), contextRef.get(), true);

        initFromIntent();
        refreshOnResume();
        Log.d(logTag, "onServiceStartCompleted : END");
    }


    /**
     * Called when the activity is started.
     */
    @Override
    protected void onStart() {
        Log.d(logTag, "onStart() - start() ");
        super.onStart();


        // Restores the self reference after onDestroy cleared it, or when it was never set.
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<>(this);
        }

        Log.d(logTag, "onStart() - end() ");
    }

    /**
     * Called when the activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();

        Log.d(logTag, "onStop() - start() ");
        Log.d(logTag, "onStop() - end() ");
    }

}
