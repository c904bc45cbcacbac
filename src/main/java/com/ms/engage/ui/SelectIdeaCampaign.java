/*
 * Shows a single-choice list of idea campaigns and returns the tapped campaign's id to the caller
 * as the "ideaCampId" result extra with RESULT_OK. onCreate builds the views, and onStart reads
 * the "selected_id" and "projectID" extras. It then fills ideaCampaigns from
 * Cache.ideaCampaignListLite when there is no project, or from Project.teamIdeaCampaignListLite
 * when there is one, or requests the first 20 from the server. cacheModified turns finished
 * transactions into handler messages, and handleUI reloads the list and passes it through
 * updateList and filterCampaigns into the adapter. Typing runs the adapter's CampaignFilter, and
 * reaching the footer row calls onLoadMore for the next page of 20, guarded by loadingMore.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectIdeaCampaign extends EngageBaseActivity implements OnLoadMoreListener{

	/**
	 * Created on the first updateList call and reused afterwards through setData, so the search
	 * watcher does nothing until then.
	 */
	private IdeaCampaignAdapter adapter;
	/**
	 * Working copy of the source cache; it is always passed through filterCampaigns before being
	 * shown.
	 */
	private MModelVector<IdeaCampaign> ideaCampaigns;
	private EmptyRecyclerView recyclerView;
	private Intent intent;
	/**
	 * Id of the campaign whose radio button is checked; empty means none. It comes from the
	 * "selected_id" extra and is replaced when a row is tapped.
	 */
	private String selectedId = "";
	private SoftReference<SelectIdeaCampaign> activityRef;
	/**
	 * Set when a page request is sent and cleared in cacheModified once a 406, 407 or 366
	 * transaction is handled, so scrolling cannot send a second page request before the first one
	 * reports back.
	 */
	private boolean loadingMore;
	private EditText searchEditText;
	/**
	 * Empty selects the global campaign list; non-empty selects that project's team campaigns and
	 * also changes the filtering and paging sources.
	 */
	private String projectId="";

	private final String tag="SelectIdeaCampaign";

	public SelectIdeaCampaign(){
		super();
	}
	
	@Override
	protected void onResume() {
		Log.d(tag, "onResume() Start");
		super.onResume();
		if(PushService.isRunning){

			// The text is reset before the watcher is attached, so clearing the box here does not
			// run a filter.
			searchEditText.setText("");
			searchEditText.addTextChangedListener(searchWatcher);

			if(searchEditText!=null) {
				// The box starts without cursor or focus; setSearchFocusable switches these same
				// three flags together.
				searchEditText.setCursorVisible(false);
				searchEditText.setFocusable(false);
				searchEditText.setFocusableInTouchMode(false);
			}
			searchEditText.setOnTouchListener(new SelectIdeaTouchListener(this));
		}
		Log.d(tag, "onResume() End");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Without the push service nothing is loaded and the search box is not set up.
		if(!PushService.isRunning)
			return;
		Bundle ext=intent.getExtras();
		
		if(ext!=null){
			selectedId = ext.getString("selected_id","");
			projectId= ext.getString("projectID","");
		}
		
		if(ideaCampaigns==null)
			ideaCampaigns = new MModelVector<IdeaCampaign>();

		// Cleared on every start so returning to the screen does not append the cache a second
		// time.
		ideaCampaigns.clear();

		if(this.projectId==null || projectId.isEmpty()) {
			// Guest users always get an empty list, which updateList shows with the empty-list
			// message.
			if (Engage.isGuestUser) {
				ideaCampaigns.clear();
				updateList(ideaCampaigns);
			}else{
				ideaCampaigns.addAll(Cache.ideaCampaignListLite);
				// A request for page 0 of 20 is sent only when the cache is empty and has never
				// been fetched. A fetched but empty cache is shown directly as an empty list.
				if ((ideaCampaigns == null || ideaCampaigns.isEmpty()) && !Cache.isIdeaCampaignListFetched) {
					findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
					RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), 0, 20, false, projectId);
					recyclerView.setVisibility(View.GONE);
				}else{
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					updateList(ideaCampaigns);
				}

			}

		} else {
			// The team cache is reused only if it was filled for this same project and is
			// non-empty. Otherwise it is cleared, so another team's campaigns never flash up, and
			// then refetched.
			if (Cache.teamLastIdeaCampaignID.equalsIgnoreCase(projectId) && Project.teamIdeaCampaignListLite.size() > 0) {
                ideaCampaigns.addAll(Project.teamIdeaCampaignListLite);
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                updateList(ideaCampaigns);
				Cache.teamLastIdeaCampaignID = projectId;
			} else {
				if(Project.teamIdeaCampaignListLite!=null)
					Project.teamIdeaCampaignListLite.clear();
				findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
				RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), 0, 20,true, projectId);
				recyclerView.setVisibility(View.GONE);
			}
		}

		findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
		if(searchEditText==null)
			searchEditText = (EditText) findViewById(R.id.filter_edit_text);
		searchEditText.setHint(getString(R.string.quick_find));
		// Three leading spaces give the ImageSpan a character to replace; the first space becomes
		// the search icon. For a text size of 32 px the icon is 40 px square.
		SpannableString ss = new SpannableString("   "+searchEditText.getHint());
		Drawable d = ContextCompat.getDrawable(activityRef.get(), R.drawable.search_icon);
		int iconSize = (int) (searchEditText.getTextSize() * 1.25);
		if(d!=null)
			d.setBounds(0, 0, iconSize, iconSize);
		ImageSpan span = new ImageSpan(d);
		ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		searchEditText.setHint(ss);
	}

	/**
	 * Update Idea Campaign List in UI 
	 *
	 * @param ideaCampaigns campaigns to be shown after filtering
	 */
	private void updateList(MModelVector<IdeaCampaign> ideaCampaigns) {
		// Paging is decided by the unfiltered source size when the box is empty, and by the
		// filtered size while a search is typed.
		MModelVector<IdeaCampaign> listToDisplay=filterCampaigns(ideaCampaigns);
		recyclerView.setVisibility(View.VISIBLE);
		
		int totalCountToShow;
		if(searchEditText!=null && searchEditText.getText().length()!=0)
			totalCountToShow=listToDisplay.size();
		else
			totalCountToShow=this.projectId!=null && !projectId.isEmpty() ? Project.teamIdeaCampaignListLite.size() : Cache.ideaCampaignListLite.size();

		int emptyListMsgViewId = R.id.empty_list_txt;
		TextView textView = (TextView) findViewById(emptyListMsgViewId);
		textView.setText(R.string.empty_idea_camp_msg);
		// EmptyRecyclerView shows this message whenever the adapter has no rows.
		recyclerView.setEmptyView(findViewById(emptyListMsgViewId));

		if (adapter == null) {
			adapter = new IdeaCampaignAdapter(activityRef.get(), listToDisplay);
			// On the first build any count of 20 or more shows the footer. Later rebuilds also
			// require a multiple of 20: for example, 40 keeps the footer, while 45 means a partial
			// last page and hides it.
			if (totalCountToShow >= 20)
				adapter.setHasMore(true);
			else
				adapter.setHasMore(false);
			recyclerView.setAdapter(adapter);
		}else{
			adapter.setData(listToDisplay);
			if (totalCountToShow % 20==0 && totalCountToShow >= 20){
				Log.d(tag, "buildSelectList: size of list "+listToDisplay.size());
				adapter.setHasMore(true);
			}else{
				adapter.setHasMore(false);
			}
			adapter.notifyDataSetChanged();
		}
		recyclerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Idea Campaign Collection
	 * Excludes closed campaigns and campaigns without a status; outside a team
	 * it also excludes team campaigns.
	 *
	 * @param allCampaigns List of campaigns to be iterated
	 * @return collection of filtered campaigns
	 */
	private MModelVector<IdeaCampaign> filterCampaigns(MModelVector<IdeaCampaign> allCampaigns){
		MModelVector<IdeaCampaign> filteredList = new MModelVector<IdeaCampaign>();

		for (IdeaCampaign ideaCampaign : allCampaigns) {
			// Both branches drop campaigns with no status or with status "closed". Only the global
			// list also drops campaigns that carry a teamId.
			if(this.projectId!=null && !projectId.isEmpty()){
				if (null == ideaCampaign.status || ideaCampaign.status.equalsIgnoreCase("closed")) {
					continue;
				}
			} else {
				if (null == ideaCampaign.status || ideaCampaign.status.equalsIgnoreCase("closed")) {
					continue;
				}
				if(ideaCampaign.teamId!=null && !ideaCampaign.teamId.isEmpty()){
					continue;
				}
			}
			filteredList.add(ideaCampaign);
		}

		// set <None> 'idea on campaign' by default
		if(filteredList.size()!=0)
			filteredList.add(0, new IdeaCampaign("-1", "None"));

		// If nothing passes the filter, no "None" row is added, so the list stays empty and the
		// empty message appears. Otherwise "None", with id "-1", is always at index 0.
		return filteredList;
	}

    @Override
    public MResponse cacheModified(MTransaction transaction) {
    	// If the superclass already marked the response handled, this activity sends nothing.
    	MResponse response = super.cacheModified(transaction);
    	int requestType = transaction.requestType;
		boolean isTransactionFinished = response.isHandled;
		if (!isTransactionFinished) {
			Message n = null;
			boolean isTransactionHandled = true;
			if (response.isError) {
				String errorString = response.errorString;
					// On error, a non-blank error string is sent first as a what -1 message. A
					// what 2 message with arg2 4 follows for the same request type.
					if (requestType == 406
							|| requestType == 407
							|| requestType == 366) {
						if (errorString != null && errorString.trim().length() > 0) {
							n = mHandler.obtainMessage(-1, 0, 0, errorString);
							mHandler.sendMessage(n);
						}

						n = mHandler.obtainMessage(2, requestType, 4);
					} else {
						isTransactionHandled = false;
					}
			} else {
				// On success, a what 2 message carries the request type and the transaction's
				// extraInfo as obj. Any other request type sends nothing and leaves loadingMore
				// unchanged.
				if (requestType == 406
						|| requestType == 407
						|| requestType == 366) {
					n = mHandler.obtainMessage(2, requestType, 3, transaction.extraInfo);
				} else {
					isTransactionHandled = false;
				}
			}

			if (isTransactionHandled) {
				mHandler.sendMessage(n);
				// Cleared after both success and error, so a failed page can be requested again
				// from the footer.
				loadingMore=false;

			}

		}
        return response;
    }
    
    @Override
	public void handleUI(Message msg) {
		switch (msg.what) {
		case 2:
			int type = msg.arg1;
			switch (type) {
			case 406:
			case 407:
				// The team branch records projectId in Cache.teamLastIdeaCampaignID, which lets
				// the next onStart reuse Project.teamIdeaCampaignListLite without a new request.
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				if(projectId!=null && !projectId.isEmpty()) {
					ideaCampaigns.clear();
					ideaCampaigns.addAll(Project.teamIdeaCampaignListLite);
					Cache.teamLastIdeaCampaignID = projectId;
				}
				else
					ideaCampaigns=(MModelVector<IdeaCampaign>) Cache.ideaCampaignListLite.clone();
				
				updateList(ideaCampaigns);
				break;
			case 366:
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				// msg.obj is the extraInfo set in cacheModified; it is turned into a string here
				// so it can be compared with the box text.
				String searchtxt = "" + msg.obj;
				String filterText = searchEditText.getText().toString();
				// Ignore results for a query that no longer matches the search box
				if (!searchtxt.equals(filterText)) {
					return;
				}
				// Search results go through the same filterCampaigns step as the main list,
				// including the "None" row.
				updateList(Cache.searchIdeaCampaignList);
				break;
			}
			break;
		}
	}


	/**
	 * Each keystroke first resets the adapter to the full filtered list, then runs a fresh
	 * CampaignFilter on the trimmed text. Android's Filter does the matching off the main thread
	 * and applies the result on it.
	 */
	private final TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence chars, int start, int before,
				int count) {

			if (chars != null && adapter != null) {
				adapter.setData(filterCampaigns(ideaCampaigns));
				adapter.createFilter().filter(chars.toString().trim());
			}

		}
	};

	@Override
	public void onClick(View v) {
		int idObj = v.getId();
		// Every exit path in this activity sets isActivityPerformed before calling finish. This
		// one returns no result.
		if (idObj == R.id.activity_title_logo
				|| idObj == R.id.app_header_logo) {
			isActivityPerformed = true;
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "onCreate : BEGIN");
		super.onCreate(savedInstanceState);
		

		// Reuses the team-member layout and hides its recipient row, divider and plain list, so
		// only the toolbar, search box and recycler remain.
		setContentView(R.layout.manage_team_member_layout);
		activityRef = new SoftReference<SelectIdeaCampaign>(this);
		intent = getIntent();

		findViewById(R.id.to_layout).setVisibility(View.GONE);
		findViewById(R.id.contact_item_divider).setVisibility(View.GONE);

		Toolbar toolbar= findViewById(R.id.headerBar);
		new MAToolBar(activityRef.get(),toolbar).setActivityName(getString(R.string.select_str) +" "+ getString(R.string.str_idea_campaign), activityRef.get(),true);

		recyclerView = findViewById(R.id.listRecycler);
		UiUtility.setRecyclerDecoration(recyclerView,R.id.empty_list_txt,activityRef.get(),null);
		recyclerView.setHasFixedSize(true);

		findViewById(R.id.list).setVisibility(View.GONE);

		Log.d(tag, "onCreate : END");
	}



	/**
	 * Does nothing until onStart has looked up searchEditText.
	 */
	static void setSearchFocusable(SelectIdeaCampaign selectIdeaCampaign,
			boolean focus) {
		if(selectIdeaCampaign.searchEditText!=null) {
			selectIdeaCampaign.searchEditText.setCursorVisible(focus);
			selectIdeaCampaign.searchEditText.setFocusable(focus);
			selectIdeaCampaign.searchEditText.setFocusableInTouchMode(focus);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isActivityPerformed = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reuses the project list row layout with its project section and checkbox hidden, so each row
	 * shows only a title and a radio button.
	 */
	private class CampaignViewHolder extends RecyclerView.ViewHolder {
		View checkBox;
		RadioButton radioButton;
		public TextView titleView;

		CampaignViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.project_name);
			checkBox = view.findViewById(R.id.checkBox);
			radioButton =  view.findViewById(R.id.radio_btn);
			view.findViewById(R.id.project_item_layout).setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
			radioButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The loading footer, shown only while the adapter's hasMore is true.
	 */
	class FooterViewHolder extends  RecyclerView.ViewHolder{


		public FooterViewHolder(View itemView) {
			super(itemView);
			TextView textView = (TextView) itemView.findViewById(R.id.old_feeds_id);
			textView.setText(getString(R.string.str_fetch_idea_camp));
			MAThemeUtil.INSTANCE.setThemColorTextSelector(textView);
			ProgressBar progressbar_old_feed = (ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar);
			MAThemeUtil.INSTANCE.setProgressBarColor(progressbar_old_feed);
		}
	}

	@Override
	public void onLoadMore() {

		int size;
		if(this.projectId!=null && !projectId.isEmpty())
			size = Project.teamIdeaCampaignListLite.size();
		else
			size = Cache.ideaCampaignListLite.size();

		// The page number is derived from how many campaigns are already cached: for example, 40
		// cached gives 40 / 20 + 1 = 3.
		int nextPageNo = (int) Math.floor(size / 20) + 1;

		if(!loadingMore){
			RequestUtility.sendGetIdeaCampaignRequestLite(activityRef.get(), nextPageNo, 20,false, projectId);
			loadingMore=true;
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		// Stored so the next onStart reads the extras of the newest intent.
		activityRef.get().intent = newIntent;
		super.onNewIntent(newIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		Log.d(tag, "onStop() Start");
		super.onStop();
		Log.d(tag, "onStop() End");
	}

	/**
	 * items holds the rows currently shown, and unfilteredItems is the base every search filters
	 * from. hasMore adds one footer row at index items.size().
	 */
	private class IdeaCampaignAdapter
			extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements Filterable {
		final SelectIdeaCampaign outerActivity() { return SelectIdeaCampaign.this; }
		private static final int ITEM_VIEW_TYPE_ITEM = 1;
		private static final int ITEM_VIEW_TYPE_FOOTER = 2;
		private final LayoutInflater inflater;
		private MModelVector<IdeaCampaign> items;
		private final MModelVector<IdeaCampaign> unfilteredItems;
		private boolean hasMore;

		IdeaCampaignAdapter(Context context, MModelVector<IdeaCampaign> items) {
			this.items = new MModelVector<IdeaCampaign>();
			this.items.addAll(items);
			// The two lists start equal; setData refills both together so they stay that way.
			this.unfilteredItems = (MModelVector<IdeaCampaign>) this.items.clone();
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A provisional value; updateList sets hasMore again right after building the adapter.
			hasMore = items.size() >= 20;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder;
			if (viewType == ITEM_VIEW_TYPE_ITEM) {
				View view = inflater.inflate(R.layout.select_project_list_item, parent, false);
				viewHolder = new CampaignViewHolder(view);
			} else {
				View v = inflater.inflate(R.layout.old_feeds_footer_layout, parent, false);
				viewHolder = new FooterViewHolder(v);
			}
			return viewHolder;
		}

		@Override
		public int getItemCount() {return hasMore ? items.size() + 1 : items.size();}

		@Override
		public int getItemViewType(int position) {
			// Only the index one past the last item is the footer, and that index exists only
			// while hasMore is true.
			return position == items.size() ?  ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_ITEM;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

			if (holder.getItemViewType() == ITEM_VIEW_TYPE_ITEM) {
				final CampaignViewHolder b = (CampaignViewHolder) holder;
				b.titleView.setText(items.get(position).title);
				MAThemeUtil.INSTANCE.setRadioColor(b.radioButton);
				// Recycled holders keep their old state, so every row is explicitly checked or
				// unchecked against selectedId.
				if(!selectedId.isEmpty() &&  selectedId.equals(items.get(position).id))
					b.radioButton.setChecked(true);
				else b.radioButton.setChecked(false);
				b.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping "None" returns "-1" as the ideaCampId extra.
						outerActivity().selectedId = items.get(position).id;
						b.radioButton.setChecked(true);
						if(adapter!=null)
							adapter.notifyDataSetChanged();
						if (selectedId != null) {
							Intent intent = new Intent();
							intent.putExtra("ideaCampId", selectedId);
							setResult(Activity.RESULT_OK, intent);
							isActivityPerformed = true;
							finish();
						}
					}
				});

			} else {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				if(items.size()==0) return;
				// If every item is already fully on screen, there is nothing to scroll toward, so
				// the footer is removed. For example, with 5 items and index 4 fully visible, 4 +
				// 1 ≥ 5. The refresh is posted 200 ms later because RecyclerView does not accept
				// change notifications while it is binding.
				int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition() + 1;
				if(lastCompletelyVisibleItem>=items.size()){
					hasMore = false;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					}, 200);
					return;
				}
				int lastItemVisible = layoutManager.findLastVisibleItemPosition() + 1;
				// The next page is requested only once the footer itself is the first row past the
				// last visible one.
				if (lastItemVisible == position) {
					onLoadMore();
				}
			}
		}

		/**
		 * Replacing unfilteredItems as well means the next search runs over the new data.
		 */
		public void setData(MModelVector<IdeaCampaign> model){
			if(items==null)
				items = new MModelVector<IdeaCampaign>();
			items.clear();
			items.addAll(model);
			unfilteredItems.clear();
			unfilteredItems.addAll(items);
		}

		private void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		@Override
		public Filter getFilter() {
			return createFilter();
		}

		public CampaignFilter createFilter() {
			return new CampaignFilter();
		}

		private class CampaignFilter extends Filter {

			CharSequence lastQuery = "";
			int lastCount = 0;

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The query is lowercased and trimmed, and each title is split on spaces. A
				// campaign matches when any word starts with the query: "Green Energy Ideas"
				// matches "ene". Closed campaigns are skipped. An empty query returns a copy of
				// the full list.
				String filterString = constraint==null ? "" : constraint.toString().toLowerCase().trim();
				FilterResults results = new FilterResults();
				if (!TextUtils.isEmpty(filterString)) {
					Vector<IdeaCampaign> tempList = new MModelVector<IdeaCampaign>();
					for (IdeaCampaign filterableString : unfilteredItems) {
						String[] title = filterableString.title.toLowerCase().split(" ");
						for (String title_string : title) {
							if (title_string.startsWith(filterString) || title_string.equalsIgnoreCase(filterString)) {
								if(filterableString.status.equalsIgnoreCase("closed")){
									continue;
								}
								tempList.add(filterableString);
								break;
							}
						}
					}
					results.values = tempList;
					results.count = tempList.size();
				} else {
					results.values = unfilteredItems.clone();
					results.count = unfilteredItems.size() ;
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results.values != null) {
					items = (MModelVector<IdeaCampaign>) results.values;
					lastCount = results.count;
					// The footer is shown only when more than 20 rows match.
					if (lastCount > 20)
						setHasMore(true);
					else
						setHasMore(false);
					notifyDataSetChanged();
					// Few local matches: ask the server for more results
					if(lastCount <= 3 && lastQuery!=null && constraint.length() > 0 && !lastQuery.toString().equalsIgnoreCase(constraint.toString())){
						RequestUtility.sendSearchIdeaCampaignRequest(constraint.toString(), activityRef.get(), activityRef.get(), projectId);
					}
					// Remembered so that repeating the same query does not send another server
					// search.
					lastQuery = constraint;
				}
			}
		}

	}
}
