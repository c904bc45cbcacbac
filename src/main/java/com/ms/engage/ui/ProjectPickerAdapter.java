/*
 * Shows a filterable list of projects, each with its name and a profile image drawn by a Fresco
 * SimpleDraweeView. Two lists are kept: projects is what getCount, getItem and getView read, and
 * allProjects is the full list that MyFilter searches. MyFilter builds the matching sublist in
 * performFiltering, and publishResults swaps it into projects and redraws. setContactList replaces
 * both lists only while no query is active. During a search, new data only triggers a redraw of
 * the current matches.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;

import ms.imfusion.model.MConversation;

public class ProjectPickerAdapter extends ArrayAdapter<Project>{

	private ArrayList<Project> projects;
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * A shallow clone, so it is a separate list holding the same Project objects; narrowing
	 * projects never shrinks it.
	 */
	private ArrayList<Project> allProjects;
	public MyFilter contactFilter;
	private final int layoutResId;
	
	public ProjectPickerAdapter(Context context, int itemLayout, ArrayList<Project> projects, int layoutResId){
		// No list is handed to ArrayAdapter; getCount and getItem are overridden to read projects
		// instead.
		super(context, itemLayout);
		this.projects = projects;
		this.context = context;
		this.allProjects = (ArrayList<Project>) projects.clone();
		this.layoutResId = layoutResId;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	public static class Holder{
		public TextView email;
		public TextView defaultTextView;
		public TextView name;
		public SimpleDraweeView profileImgView;
		public ImageView userTypeImgView;
	}
	
	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public MyFilter getFilter() {
		// Each call makes a fresh MyFilter and stores it, so setContactList checks the filtering
		// state of the most recently created filter.
		return contactFilter = new MyFilter();
	}

	@Override
	public Project getItem(int position) {
		return projects.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		if(convertView == null){
			// With a null parent, the root layout parameters from the layout file are not applied.
			convertView = inflater.inflate(layoutResId, null);
			
			holder = new Holder();
			holder.email = convertView.findViewById(R.ViewIds.checkbox_btn);
			holder.email.setVisibility(View.GONE);
			holder.name = convertView.findViewById(R.ViewIds.contact_name);
			holder.profileImgView = convertView.findViewById(R.ViewIds.contact_item_image);
			holder.userTypeImgView =convertView.findViewById(R.ViewIds.bottom_imageview);
			holder.userTypeImgView.setVisibility(View.VISIBLE);
			holder.defaultTextView = convertView.findViewById(R.ViewIds.default_img);

			convertView.setTag(holder);
			
		}else
			holder = (Holder) convertView.getTag();
		
		MConversation project = getItem(position);
		holder.email.setVisibility(View.GONE);
		holder.name.setText(project.name);
		holder.profileImgView.setVisibility(View.VISIBLE);
		
		// A photo shape of 2 makes the image circular, but only when the hierarchy already has
		// RoundingParams to change.
		if(Utility.getPhotoShape(context)==2)
		{
			RoundingParams  roundingParams = holder.profileImgView.getHierarchy().getRoundingParams();
			if(roundingParams!=null)
			{
				roundingParams.setRoundAsCircle(true);
				holder.profileImgView.getHierarchy().setRoundingParams(roundingParams);
			}
		}

		// The placeholder shows while a URL loads, or on its own when no URL is used.
		holder.profileImgView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(context, project));

		if(!project.hasDefaultPhoto && project.profileImageUrl != null)
		{
			// Spaces are encoded before parsing, so "my pic.png" becomes "my%20pic.png". Uri.EMPTY
			// clears an image left on a recycled row so that only the placeholder shows.
			String temp_url = project.profileImageUrl.replaceAll(" ", "%20");
			holder.profileImgView.setImageURI(Uri.parse(temp_url));
		}
		else
			holder.profileImgView.setImageURI(Uri.EMPTY);

		holder.userTypeImgView.setVisibility(View.GONE);
		return convertView;
	}

	public void setContactList(ArrayList<Project> filtered)
	{
		// While a query is active the incoming list is ignored, but the visible matches are still
		// redrawn.
		if(!contactFilter.ifFilteringON())
		{
			this.projects = filtered;
			allProjects = (ArrayList<Project>) filtered.clone();
		}
		notifyDataSetChanged();
	}

	/**
	 * Filter for List items.
	 */
	public class MyFilter extends Filter{
		
		/**
		 * True after a published pass with a non-empty query, false after one with an empty query.
		 */
		public boolean isFilteringON = false;


		public boolean ifFilteringON() {
			return isFilteringON;
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return ((Project)resultValue).name;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			String filterString;
			// A null constraint is treated like an empty one; otherwise the query is lowercased
			// and trimmed.
			if(constraint ==null){
				filterString ="";
			}else{
				filterString =  constraint.toString().toLowerCase().trim();
			}
			FilterResults results = new FilterResults();
			int count = 0;
			if(!TextUtils.isEmpty(filterString)){
				
				ArrayList<MConversation> filterList = new ArrayList<>();
				
				// A project matches when any space-separated word of its lowercased name starts
				// with the query, and break stops it being added twice. For "Marketing Team" and
				// "te", the word "team" matches. A query containing a space, such as "mark te",
				// never matches because no single word contains a space.
				for (MConversation contact : allProjects) {
					String contactFirstName = contact . name . toLowerCase();
					String[] words = contactFirstName.split(" ");
                    
					for (String word : words) {
						if (word.startsWith(filterString) || word.equalsIgnoreCase(filterString) ) {
							filterList.add(contact);
							break;
						}
					}
				}
				results.values = filterList;
				count =filterList.size();

			}else{
				// An empty query returns allProjects itself rather than a copy, so afterwards
				// projects and allProjects are the same list object.
				results.values = allProjects;
				count =allProjects.size();	
			}
			
			results.count = count;
			return results;			
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {


			if(results.values!=null){

				// The flag follows the trimmed query, so a query of only spaces counts as not
				// filtering.
				isFilteringON = constraint != null && !TextUtils.isEmpty(constraint.toString().trim());
				projects = (ArrayList<Project>) results.values;
				notifyDataSetChanged();
			}else{
				isFilteringON = false;
			}
		}
		

	}	//end of inner class
}
