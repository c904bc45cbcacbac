/*
 * Shows a list of named options, each with an icon glyph, and gives the row at the selected
 * position its own styling based on boolean resource flags. The flags are read once in the
 * constructor. The names and icons lists are read by the same index, so icons needs at least as
 * many entries as names. getView inflates a row only when no recycled view is passed in and keeps
 * the row's children in a ViewHolder stored as the view's tag. It then sets text, colours,
 * background and visibility on every call, so a reused row carries nothing over from its previous
 * position.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.R;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ProfileRHSCustomOptionAdapter extends BaseAdapter{

	/**
	 * Holds whichever holder getView used last; every call reassigns it before use.
	 */
	private ViewHolder viewHolder;
	private final ArrayList<String> names;
	private final ArrayList<Integer> icons;
	private Context context;
	/**
	 * Index of the row that gets the selected background and colours; the constructor sets it.
	 */
	int selectedPosition = 0;
	/**
	 * A row whose name equals this, ignoring case, gets the theme text colour before the
	 * position-based styling below runs.
	 */
	String selectedName = "";
	boolean isCbhaPulse;
	boolean isYard4App;
	boolean leapOrWhiteSelection;
	
	public ProfileRHSCustomOptionAdapter(ArrayList<String> names, ArrayList<Integer> icons, int position, Context context) {
		super();
		this.names = names;
		this.icons = icons;
		this.selectedPosition = position;
		this.context = context;
		// The flags are read once, so an adapter keeps the styling it was built with. In getView
		// the checks run in this order: isCbhaPulse wins over isYard4App, which wins over
		// leapOrWhiteSelection.
		isCbhaPulse = context.getResources().getBoolean(R.bool.isCBHAPulse);
		isYard4App = context.getResources().getBoolean(R.bool.isYard4App);
		// True when either resource is true; getView styles both cases the same way.
		leapOrWhiteSelection = context.getResources().getBoolean(R.bool.isLeapApp) || context.getResources().getBoolean(R.bool.showSelectionWhite);
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null)
		{
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			// attachToRoot is false so the list itself adds the row to the parent.
			convertView = inflater.inflate(R.layout.profile_right_drawer_item, parent, false);

			viewHolder.title = convertView.findViewById(R.ViewIds.option_text_id);
			viewHolder.img = convertView.findViewById(R.ViewIds.option_icon_id);
			viewHolder.arrView = convertView.findViewById(R.ViewIds.arrow);
			viewHolder.spaceView = convertView.findViewById(R.ViewIds.space_view_id);
			convertView.setTag(viewHolder);
		}
		else
			viewHolder = (ViewHolder) convertView.getTag();
			
			String name = names.get(position);
			viewHolder.title.setText(name);
			viewHolder.img.setText(icons.get(position));
			
			if (selectedName.equalsIgnoreCase(name)){
				viewHolder.title.setTextColor(context.getResources().getColor(R.color.theme_color));
				viewHolder.img.setTextColor(context.getResources().getColor(R.color.theme_color));

			}else{
				viewHolder.title.setTextColor(context.getResources().getColor(R.color.rhs_team_list_default_color));
				viewHolder.img.setTextColor(context.getResources().getColor(R.color.rhs_team_list_default_color));
			}
			
			// These three visibilities are reset on every bind because a recycled row may have
			// been changed elsewhere.
			viewHolder.img.setVisibility(View.VISIBLE);
			viewHolder.spaceView.setVisibility(View.GONE);
			viewHolder.arrView.setVisibility(View.VISIBLE);
			
			// These colours override the ones chosen by the name match above. For example, if both
			// isCbhaPulse and isYard4App are true, the selected row gets the cardWhite background.
			if(selectedPosition == position){
				
				if (isCbhaPulse){
					
					convertView.setBackgroundColor(context.getResources().getColor(R.color.cardWhite));
					viewHolder.title.setTextColor(context.getResources().getColor(R.color.slide_unread_count_bg_color));
					viewHolder.img.setTextColor(context.getResources().getColor(R.color.slide_unread_count_bg_color));
					
				}
				
				else if(isYard4App){
					convertView.setBackgroundColor(context.getResources().getColor(R.color.sliding_menu_list_item_bg_selected));
					viewHolder.title.setTextColor(context.getResources().getColor(R.color.whiteDark));
					viewHolder.img.setTextColor(context.getResources().getColor(R.color.whiteDark));
				}
				
				else if (leapOrWhiteSelection){
					convertView.setBackgroundColor(context.getResources().getColor(R.color.home_text_color));
					viewHolder.title.setTextColor(context.getResources().getColor(R.color.whiteDark));
					viewHolder.img.setTextColor(context.getResources().getColor(R.color.whiteDark));
					// Only this branch and the default branch tint the arrow for the selected row.
					viewHolder.arrView.setColorFilter(context.getResources().getColor(R.color.whiteDark));
				}
				else{
					convertView.setBackgroundColor(context.getResources().getColor(R.color.menu_list_item_end_color));
					viewHolder.title.setTextColor(context.getResources().getColor(R.color.rhs_team_list_default_color));
					viewHolder.img.setTextColor(context.getResources().getColor(R.color.rhs_team_list_default_color));
					viewHolder.arrView.setColorFilter(context.getResources().getColor(R.color.rhs_team_list_default_color));
				}

			}
			else{
				// Drops any tint a recycled row kept from a selected or default-branch bind; the
				// default branch below then sets its own.
				viewHolder.arrView.clearColorFilter();
				
				if (isCbhaPulse){
					convertView.setBackgroundResource(R.color.poll_background);
				}else if(isYard4App){
					convertView.setBackgroundResource(R.color.sliding_menu_list_item_bg_default);
				}else if(leapOrWhiteSelection){
					// Resource 0 removes the row background.
					convertView.setBackgroundResource(0);
				}else{
					// Only the default branch recolours unselected text, replacing the colour
					// chosen by the name match; the other branches keep it.
					viewHolder.title.setTextColor(context.getResources().getColor(R.color.black));
					viewHolder.img.setTextColor(context.getResources().getColor(R.color.black));
					viewHolder.arrView.setColorFilter(context.getResources().getColor(R.color.black));
					convertView.setBackgroundResource(0);
				}

			}
			return convertView;
	}

	public class ViewHolder{
		public TextView title;
		public TextAwesome img;
		public ImageView arrView;
		public ImageView spaceView;
		@Override
		public String toString() {
			// Returns the row's title text, or an empty string before the holder is filled.
			return title != null ? title.getText().toString() : "";
		}
	}

	public void setLandingPage(@NotNull String landingDefaultPage) {
	}
}
