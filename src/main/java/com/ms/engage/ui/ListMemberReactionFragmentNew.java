/*
 * Shows the users who gave one reaction type to a feed or comment, as one page of the reaction
 * screen. The hosting activity passes feed, comment and reaction keys as arguments. onCreateView
 * binds the views and calls initializeValues, which may call sendRequest at once. sendRequest
 * draws from Cache.allLikeList when that list holds entries, and otherwise requests the list with
 * type 122. Responses arrive in cacheModified, which posts to uiHandler so that handleUI redraws
 * from the cache. Each redraw reports the item count back to the activity for its tab label.
 */
package com.ms.engage.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.StringBuilderFactory;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The hosting activity must be a ListMemberReactionListView that implements
 * OnReactionListLoadedListener, since cacheModified and initializeValues cast getActivity() to
 * these types.
 */
public class ListMemberReactionFragmentNew extends Fragment implements ICacheModifiedListener, IUIHandlerListener, ListMemberReactionListView.FragmentVisibilityListener
{

	private MangoUIHandler uiHandler;
	private EmptyRecyclerView reactionList;
	private ProgressBar loadingIndicator;
	private TextView emptyText ;


	/**
	 * Working copy filled from the cache in sendRequest. showReactions receives this list itself,
	 * so the adapter built there reads the same object that the next sendRequest clears and
	 * refills.
	 */
	List<EngageUser> members = new ArrayList<EngageUser>();
	private String feedId;
	private String commentId;
	private boolean isPost;

	/**
	 * Key into Cache.allLikeList, such as "liked_list"; getReactionTypeConstant turns it into the
	 * name sent with the request.
	 */
	String reactionType;
	private OnReactionListLoadedListener loadedListener;
	/**
	 * Page index from the arguments, passed back through onReactionListloaded so the activity
	 * updates the matching tab.
	 */
	private int fragmentPos;
	/**
	 * Sent with the request as the Server_version value, "yes" or "no".
	 */
	private boolean serverVersionAtLeast1292;
	private String logTag = "FragmentReactionView";

	private String parentCommentId;

	@Override
	public MResponse cacheModified(MTransaction transaction) {

		if(getActivity() != null)
		{
			// The activity's cacheModified sees the transaction first; this fragment acts only on
			// responses that it does not mark handled.
			MResponse response = ((ListMemberReactionListView)getActivity()).cacheModified(transaction);
			int reqType = transaction.requestType;
			if (!response.isHandled){
				if(response.isError){
					String errorStr = response.errorString;
					// Errors are forwarded through uiHandler rather than drawn here, so all view
					// changes happen in handleUI and not in this callback.
					Message internalMsg = uiHandler.obtainMessage(1, reqType, 4, errorStr);
					uiHandler.sendMessage(internalMsg);
				}
				else{
					// Only these four request types lead to a redraw, and other successful types
					// are ignored; 122 is the type sendRequest uses.
					switch (reqType) {
						case 122:
						case 320:
						case 348:
						case 359: {
							HashMap<String, Object> jsonObj = null;
							if (transaction.mResponse.response.get("data") != null)
								jsonObj = (HashMap<String, Object>) transaction.mResponse.response.get("data");
							// A non-empty "data" map triggers a redraw. A missing or empty map is
							// logged and then redraws from the cache as well.
							if(jsonObj != null && jsonObj.size() > 0){
								Message internalMsg = uiHandler.obtainMessage(1, 3, 3);
								uiHandler.sendMessage(internalMsg);
							}
							else {
								DebugLogger.d(StringBuilderFactory.startingWith("handleFailureResponse: "), reactionType, logTag);
								uiHandler.sendMessage(uiHandler.obtainMessage(1, 3, 3));
							}
							break;
						}
					}
				}
			}
		}


		// The method returns null on every path, including when there is no activity.
		return null;
	}

	/**
	 * The message contents are not read, so success and error messages both end up redrawing from
	 * Cache.allLikeList. A missing or empty list shows the empty text.
	 */
	@Override
	public void handleUI(Message msg) {

		if (Cache.allLikeList.get(reactionType) !=null && !Cache.allLikeList.get(reactionType).isEmpty()){
			showReactions(Cache.allLikeList.get(reactionType));
		}
		else{
			loadingIndicator.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			reactionList.setVisibility(View.GONE);
		}

	}

	/**
	 * Each call builds a new adapter and layout manager. The count reported is the list size, so a
	 * list of 4 users gives onReactionListloaded(fragmentPos, 4). The getView check skips the
	 * callback once the fragment's view is gone.
	 */
	private void showReactions(List<EngageUser> List){
		loadingIndicator.setVisibility(View.GONE);
		reactionList.setVisibility(View.VISIBLE);
		ReactionAdapter adapter = new ReactionAdapter(List);
		LinearLayoutManager message_recycler_layout = new LinearLayoutManager(getContext());
		reactionList.setLayoutManager(message_recycler_layout);
		reactionList.setAdapter(adapter);
		if(loadedListener!=null && getView() != null) {
			loadedListener.onReactionListloaded(fragmentPos,List.size());
		}
	}
	/**
	 * Binds each EngageUser to a colleague_item_basic row that shows the name and profile photo.
	 * It holds the list it is given rather than its own copy.
	 */
	public class ReactionAdapter extends RecyclerView.Adapter <ReactionAdapter.ViewHolder> {

		final List<EngageUser> items;
		final ListMemberReactionFragmentNew fragment = ListMemberReactionFragmentNew.this;

		ReactionAdapter(List<EngageUser> list) {
			this.items = list;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View colleagueStatsItemBasic = LayoutInflater.from(parent.getContext()).inflate(R.layout.colleague_item_basic, parent, false);
			return new ViewHolder(colleagueStatsItemBasic);
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			TextView messageText;
			SimpleDraweeView profileImage;
			final ReactionAdapter adapter = ReactionAdapter.this;
			public ViewHolder(View itemView) {
				super(itemView);
				messageText = (TextView) itemView.findViewById(R.id.msg_txt);
				profileImage  = (SimpleDraweeView)itemView.findViewById(R.id.profile_img);
				itemView.setOnClickListener(new MultiActionViewClickListener(this, 3));
			}
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			holder.messageText.setText(items.get(position).name);

			SimpleDraweeView cv = holder.profileImage;
			EngageUser eu = items.get(position);
			if(eu==null)
				return;

			cv.setVisibility(View.VISIBLE);
			// Photo shape 2 turns on circular cropping. It is applied only when the hierarchy
			// already has rounding params; otherwise the image keeps its default shape.
			if(Utility.getPhotoShape(getActivity()) == 2) {
				RoundingParams roundingParams = cv.getHierarchy().getRoundingParams();
				if (roundingParams != null) {
					roundingParams.setRoundAsCircle(true);
					cv.getHierarchy().setRoundingParams(roundingParams);
				}
			}
			cv.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(getContext(),eu));
			// Users with hasDefaultPhoto or no imageUrl get Uri.EMPTY instead of a network
			// address. Otherwise spaces become %20 before parsing, so "a b.png" is loaded as
			// "a%20b.png".
			Uri imageUri = (eu.hasDefaultPhoto || eu.imageUrl == null)? Uri.EMPTY
					: Uri.parse(eu.imageUrl.replaceAll(" ", "%20"));
			cv.setImageURI(imageUri);
		}

	}

	/**
	 * Maps a cache key to its reaction name; for example, "haha_list" gives "Haha". Unknown keys
	 * give null, and a null argument throws, because a switch on a null String does.
	 */
	public static String getReactionTypeConstant(String reactionType){

		switch (reactionType){
			case "liked_list" : return "Like";
			case "haha_list" : return "Haha";
			case "sad_list" : return "Sad";
			case "wow_list" : return "Wow";
			case "yay_list" : return "Yay";
			case "superlike_list" : return "SuperLike";
		}
		return null;
	}
	/**
	 * Inverse of getReactionTypeConstant over the same six pairs: "Like" gives "liked_list", and
	 * any other string gives null.
	 */
	public static String getReactionTypeRequest(String reactionType){

		switch (reactionType){
			case "Haha": return "haha_list";
			case "Sad": return "sad_list";
			case "Yay": return "yay_list";
			case "Wow": return "wow_list";
			case "SuperLike": return "superlike_list";
			case "Like": return "liked_list";
		}
		return null;
	}


	/**
	 * Must run after onCreateView has bound emptyText and reactionList, and it needs non-null
	 * arguments.
	 */
	public void initializeValues(){
		// True when the stored version is "12.92" or later, compared part by part as numbers.
		// When the value is missing it defaults to "0.0", which is below it.
		serverVersionAtLeast1292 = Utility.compareVersion(PulsePreferencesUtility.INSTANCE.get(getContext())
				.getString("mangoapps_current_version", "0.0"), "12.92") > -1;

		Bundle extras = getArguments();

		feedId = extras.getString("feedId");
		commentId = extras.getString("commentId");
		parentCommentId = extras.getString("parentCommentId");

		extras.getInt("from", 0);

		// When the key is absent, isPost stays false and is sent as "false".
		if(extras.containsKey("isPost"))
			isPost = extras.getBoolean("isPost");

		uiHandler = new MangoUIHandler(getActivity(), this);
		reactionType = extras.getString(ListMemberReactionListView.REACTION_TYPE);
		fragmentPos = extras.getInt(ListMemberReactionListView.REACTION_FRAGMENT_POS);

		loadedListener = (OnReactionListLoadedListener) getActivity();
		emptyText.setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_reactions)));

		// Feeds of category I or S load their reactions right away.
		Feed feed = FeedsCache.getInstance().getFeed(feedId);

		// These feeds load here without waiting for onFragmentVisible. When the activity puts this
		// fragment outside the pager under the tag "ideaFragment", the switcher-tag lookup in
		// onPageSelected cannot reach it.
		if(feed != null && feed.category != null && (feed.category.equalsIgnoreCase("I") || feed.category.equalsIgnoreCase("S")))
			sendRequest();

		reactionList.setEmptyView(emptyText);
		emptyText.setText(String.format(getString(R.string.str_format_no_available), getString(R.string.str_reactions)));
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_like_list_member_reaction, container, false);
		reactionList = (EmptyRecyclerView) rootView.findViewById(R.id.fragment_reaction_list);
		reactionList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
		loadingIndicator = (ProgressBar) rootView.findViewById(R.id.loading_indicator);
		emptyText = (TextView) rootView.findViewById(R.id.empty_list_text);

		MAThemeUtil.INSTANCE.setProgressBarColor(loadingIndicator);

		// Called last because it writes to the views found above.
		initializeValues();
		DebugLogger.d(StringBuilderFactory.startingWith("onCreateView: "), reactionType, logTag);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLogger.d(StringBuilderFactory.startingWith("onDestroy: "), reactionType, logTag);
	}

	@Override
	public void onFragmentVisible() {
		// sendRequest touches emptyText and loadingIndicator, so nothing happens until the view
		// exists.
		if(getView() == null)
			return;
		sendRequest();
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugLogger.d(StringBuilderFactory.startingWith("onResume: "), reactionType, logTag);
	}

	/**
	 * Shows the progress bar, then uses the cached users for reactionType if there are any. Only a
	 * missing or empty cache list leads to a server request, whose answer comes back through
	 * cacheModified. For example, "wow_list" with nothing cached sends a request carrying "Wow".
	 */
	public void sendRequest() {

		emptyText.setVisibility(View.GONE);
		loadingIndicator.setVisibility(View.VISIBLE);

		members.clear();
		if(Cache.allLikeList.get(reactionType)!=null && Cache.allLikeList.get(reactionType).size()!=0) {
			members.addAll(Cache.allLikeList.get(reactionType));
		}

		if(members!=null && members.size()!=0) {
			if (members != null) {
				showReactions(members);
			}
		}
		else {
			HashMap<String, String> nameValuePairs = new HashMap<>();
			nameValuePairs.put("feedID", feedId);
			nameValuePairs.put("isPost", "" + isPost);
			nameValuePairs.put("Server_version", serverVersionAtLeast1292 ? "yes" : "no");
			if (commentId != null)
				nameValuePairs.put("commentID", commentId);
			// Without a parent comment the value "-1" is sent; by contrast, commentID is left out
			// entirely when commentId is null.
			nameValuePairs.put("parentCommentID", parentCommentId != null ? parentCommentId : "-1");
			// Request type 122 is one of the cases for which cacheModified posts a redraw.
			RequestUtility.sendLikeMembersRequest(this, feedId, commentId, 122, nameValuePairs
					, getReactionTypeConstant(reactionType));
		}

	}

	public void showToast()
	{
		MAToast.makeText(getActivity(), "Toaster", Toast.LENGTH_SHORT);
	}
}
