/*
 * Backs a RecyclerView of projects with an optional load-more footer, local filtering and a
 * fallback to server search. items is the displayed list. searchResults is the pool that
 * ProjectsFilter searches; setServerSearch sets it either to items or to a list returned by the
 * server. View type 1 is a project row and type 2 is the footer, which exists only while isFooter
 * is true and comes after the last item. When the footer is attached as the last visible row, the
 * load-more listener fires. After a filter pass, few local matches on a new query can ask the
 * TeamBaseView to search the server.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;

public class ProjectRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{

	/**
	 * The constructor copies into this Vector, but publishResults can later replace it with the
	 * filter's result Vector.
	 */
	private Vector<Project> items = new Vector<>();
	private Vector<Project> searchResults = new Vector<>();
	HeaderDecorable decorationCallback;
	private int position;
	private ICacheModifiedListener cacheModifiedListener;
	private TeamBaseView teamView;
	/**
	 * Turned off once server results are supplied, which blocks further server requests until
	 * setServerSearch turns it back on.
	 */
	private boolean canSearchOnServer = true;
	View.OnClickListener itemClickListener;
	private ProjectsFilter filter;
	private RecyclerView recyclerView;
	/**
	 * A soft reference can be cleared under memory pressure. publishResults also casts this
	 * context to TeamBaseView, so the context must be one.
	 */
	private SoftReference<Context> contextRef;
	public boolean loading;
	private OnLoadMoreListener loadMoreListener;
	public boolean isFooter;
	private int layoutResId = R.layout.project_item_basic;
	public boolean isPinnedList;  // true in case of Pinned Project List , false for Without Pinned

	public ProjectRecyclerViewAdapter(Context context, Vector<Project> items, RecyclerView recyclerView,
									  OnLoadMoreListener onLoadMoreListener, TeamBaseView teamBaseView, boolean isFooterVisible)
	{
		contextRef = new SoftReference<>(context);
		this.items.clear();
		this.items.addAll(items);
		isFooter = isFooterVisible;
		teamView = teamBaseView;
		// The footer is kept only when there are items; isFooterVisible true with an empty Vector
		// gives no footer.
		if(isFooter)
		{
			if(this.items.size() == 0)
				isFooter = false;
			else
				isFooter = true;
		}
		this.recyclerView = recyclerView;
		loadMoreListener = onLoadMoreListener;
	}
	
	public class ProjectsFilter extends Filter
	{
		/**
		 * Carried between passes and starts at 0; publishResults compares it with 3 to decide on
		 * server search.
		 */
		int lastResultCount = 0;
		/**
		 * Starts empty, so the first non-empty query counts as new.
		 */
		CharSequence lastQuery = "";
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			String filterString;

			if(constraint ==null){
				filterString ="";
			}else{
				// The query is lowercased but not trimmed; trimming is used only for the emptiness
				// test. So "abc " matches only text that contains "abc" followed by a space.
				filterString =  constraint.toString().toLowerCase();
			}

			Vector<Project> filterList;
			int count = 0;

			FilterResults results = new FilterResults();
			if(!TextUtils.isEmpty(filterString.trim()))
			{
				filterList = new Vector<>();
				if(!searchResults.isEmpty())
					for (Project project : searchResults)
					{
						// The lowercased query is searched for as literal text within the
						// lowercased toString of the project.
						if (project.toString().toLowerCase().contains(filterString.toLowerCase()))
							filterList.add(project);
					}
				results.values = filterList;
				count = filterList.size();
			}
			else
			{
				// An empty query returns searchResults itself, so after publishing, items can be
				// the same Vector as searchResults and later setData calls change both.
				results.values = searchResults;
				count = searchResults.size();
			}
			results.count = count;
			return results;	
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			if(results.values!=null)
			{
				items = (Vector<Project>) results.values;
				lastResultCount = results.count;
				// The footer is turned off when there are no matches and is not turned back on
				// here.
				if (lastResultCount == 0) {
					isFooter = false;
				}
			}
			notifyDataSetChanged();
			if(decorationCallback != null)
				decorationCallback.setHeaderDecorator();
			String teamType = ((TeamBaseView)contextRef.get()).getFilterCatID();
			// Server search needs all of these: server search still allowed, a category id equal
			// to the string "0", at most three local matches, and a non-guest user.
			if(canSearchOnServer && teamType.equals("0") && lastResultCount
					<= 3 && !Engage.isGuestUser){
				if(lastQuery != null)
				{
					// few local results for a new query: search on the server as well
					if((constraint.length() > 0) && !lastQuery.toString().equalsIgnoreCase(constraint.toString()))
					{
						if (!isPinnedList)
							teamView.searchOnServer(constraint.toString().trim());
                    }
				}
			}
            // Updated even when no server request was made, so repeating the same query never
            // triggers one.
            lastQuery = constraint;
		}
		
	}


	@Override
	public Filter getFilter() {
		// Created once and reused, so lastQuery and lastResultCount survive between searches.
		if (filter == null)
			filter = new ProjectsFilter();
		return filter;
	}
	
	public void setPosition(int pos) {  
		position = pos;  
	}  

	public int getPosition() {    
		return position;  
	}
	
	public Project getItem(int position)
	  {
		// Returns null for the footer position, which equals items.size().
		if(position < items.size())
		    return items.get(position);
		else
			return null;
	  }
	
	@Override
	public int getItemCount() {
		if(isFooter){
			return items.size() + 1;
		}else{
			return items.size();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With a footer, positions below items.size() are type 1 and the one after them is type 2.
		// For example, 5 items plus a footer gives a count of 6, and position 5 is the footer.
		return (isFooter) ? (position < items.size()) ? 1 : 2 : 1;
	}

	public class FooterHolder extends RecyclerView.ViewHolder{

		TextView footerText;
		public FooterHolder(View view) {
			super(view);
			footerText = (TextView)view.findViewById(R.ViewIds.old_feeds_id);
			footerText.setText(contextRef.get().getString(R.string.load_more_str));
			MAThemeUtil.INSTANCE.setThemColorTextSelector(footerText);
			ProgressBar progressBarView = view.findViewById(R.ViewIds.old_feeds_footer_progressbar);
			MAThemeUtil.INSTANCE.setProgressBarColor(progressBarView);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Any view type other than 1 gets the footer layout.
		if (viewType == 1) {
			View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
			return new ProjectViewHolder(view);
		}
		return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.old_feeds_footer_layout, parent, false));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if(viewHolder.getItemViewType() == 1){
			ProjectViewHolder holder = (ProjectViewHolder) viewHolder;
			Project item = getItem(position);
			if(item != null){
                item.name.trim().toUpperCase();
                holder.nameText.setText(item.name);
                holder.privateIcon.setVisibility(item.isPrivate ? View.VISIBLE : View.GONE);
                holder.activeChatBubble.setVisibility(View.GONE);
                holder.secretIcon.setVisibility(item.isSecret ? View.VISIBLE : View.GONE);
                holder.pinnedIcon.setVisibility(item.isPinned ? View.VISIBLE : View.GONE);
                processView(holder.profileImage, position);
			}
            // The adapter position is stored as the tag, so the click listener can look up the
            // item.
            holder.mainLayout.setTag(position);
		}
	}
	
	public void processView(final SimpleDraweeView imgView, int position)
	{
		if(imgView == null)
			return;
		// Reads items directly rather than through getItem, so the position must be a real item.
		final MConversation project = items.get(position);
		if (project != null) 
		{
			imgView.setVisibility(View.VISIBLE);
			if(Utility.getPhotoShape(contextRef.get())==2)
			{
				RoundingParams  roundingParams = imgView.getHierarchy().getRoundingParams();
				if(roundingParams!=null)
				{
					roundingParams.setRoundAsCircle(true);
					imgView.getHierarchy().setRoundingParams(roundingParams);
				}
			}

			// A project with no colour gets the next one, which is stored on the project so later
			// binds reuse it.
			if(project.bgColor == 0)
				project.bgColor =UiUtility.getNextColor();

			imgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(contextRef.get(), project));

			Uri uri;
			if(!project.hasDefaultPhoto && project.profileImageUrl != null)
				uri = Uri.parse(project.profileImageUrl.replaceAll(" ", "%20"));
			else
				uri = Uri.EMPTY;

			imgView.setImageURI(uri);
		}
	}
	
	class ProjectViewHolder extends RecyclerView.ViewHolder
	{        
		public TextView nameText;
		public View privateIcon;
		public View activeChatBubble;
		public View secretIcon;
		public TextAwesome pinnedIcon;
		public SimpleDraweeView profileImage;
		public RelativeLayout mainLayout;
		
		public ProjectViewHolder(View v)
		{
			super(v);
			v.setClickable(true);
			nameText = v.findViewById(R.ViewIds.name_txt);
			privateIcon = v.findViewById(R.ViewIds.private_project_img);
			activeChatBubble = v.findViewById(R.ViewIds.active_chat_bubble_img);
			secretIcon = v.findViewById(R.ViewIds.secret_project_img);
			pinnedIcon = v.findViewById(R.ViewIds.pinnedProject);
			profileImage = v.findViewById(R.ViewIds.profile_img);
			mainLayout = v.findViewById(R.ViewIds.project_main_layout);
			// The listener is read when the holder is built, so setItemClick must be called before
			// rows are created; a later change affects only new holders.
			mainLayout.setOnClickListener(itemClickListener);
			MAThemeUtil.INSTANCE.setTextViewThemeColor(pinnedIcon);

		}
	}

	public Vector<Project> getdata() {
		return items;
	}

	public void setData(Vector<Project> people) {
		// A null list is ignored. The footer can only be turned off here, when the new list is
		// empty.
		if(people!=null) {
			if (items == null)
			{
				items = new Vector<>();
			}
			items.clear();
			items.addAll(people);
			if(isFooter){
				isFooter = items.size() != 0;
			}
			
			if(decorationCallback != null)
				decorationCallback.setHeaderDecorator();
		}
	}

	
	public void setTeamType(String catID) {
	}

	public void setDecorationCallBack(HeaderDecorable caller){
		this.decorationCallback = caller;
	}

	public void setCacheModifiedListener(ICacheModifiedListener listener)
	{
		cacheModifiedListener = listener;
	}

	public void setItemClick(View.OnClickListener onClickListener)
    {
		itemClickListener  = onClickListener;
	}

	public void setServerSearch(boolean canSearch, boolean isServerResponse, ArrayList<Project> serverList)
    {
		// A server response restores the pool to items and applies canSearch. Otherwise an empty
		// serverList also restores items and re-allows server search, while a non-empty one
		// becomes the search pool as a copy and blocks further server requests.
		if (isServerResponse)
		{
			canSearchOnServer = canSearch;
			searchResults = items;
		}else
        {
            if (serverList.isEmpty())
            {
				searchResults = items;
                canSearchOnServer = true;
            }
            else
            {
            	searchResults = new Vector<>(serverList);
                canSearchOnServer = false;
            }
        }
    }

    public void notifyData()
    {
        notifyDataSetChanged();
    }

    public boolean setFooter(boolean footer){
		isFooter = footer;
		return isFooter;
	}

	@Override
	public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if(holder instanceof FooterHolder && recyclerView != null && !items.isEmpty()) {
			// The cast requires a LinearLayoutManager. Load-more fires only when the footer is the
			// last visible position.
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			if(items.size() ==0) return;
			if (layoutManager.findLastVisibleItemPosition() == holder.getAdapterPosition()) {
				if (loadMoreListener != null) {
					loadMoreListener.onLoadMore();
				}
			}
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder)
	{
		// Clears any long-click listener left on a reused row.
		holder.itemView.setOnLongClickListener(null);
		super.onViewRecycled(holder);
	}

	public void isPinnedList(boolean isPinnedList) {
		// When true, publishResults never asks for a server search.
		this.isPinnedList = isPinnedList;
	}
}
