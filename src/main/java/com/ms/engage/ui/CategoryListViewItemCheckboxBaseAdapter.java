/*
 * Adapts a list of categories into rows that show the category text, a checkbox, and an arrow when
 * the category has children. The constructor seeds selectedCategoryID from the Cache ID for the
 * chooser's active kind. getView checks the row whose ID matches and records that row as
 * selectedCategory, which the chooser reads when Done is pressed. Tapping a row toggles the
 * selection and redraws every row, while tapping the arrow opens the category by replacing the
 * list contents through setData. The context must be a CategoryChooserView, because the
 * constructor and both click handlers cast it.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.FilterTeamCategory;
import com.ms.engage.utils.MAThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryListViewItemCheckboxBaseAdapter extends BaseAdapter{
	private List<FilterTeamCategory> items = null;
	private Context context = null;
	/**
	 * Updated only in getView, when the matching row is drawn.
	 */
	int selectedPosition = -1;
	/**
	 * Compared with each row's id; null means nothing is selected.
	 */
	String selectedCategoryID;
	/**
	 * Set only when getView draws the matching row or a tap selects one, so it stays null until
	 * then.
	 */
	FilterTeamCategory selectedCategory;
	String whichTeam;
	
	public CategoryListViewItemCheckboxBaseAdapter(Context context, List<FilterTeamCategory> items) 
		{
			super();
			this.context = context;
			this.items = items;
			
			// Follows the same fromPost and whichTeam rules as the chooser to pick the starting
			// selection.
			if(((CategoryChooserView)context).fromPost)
				selectedCategoryID = Cache.selectedPostCategoryID;
			else
			{
				whichTeam = ((CategoryChooserView)context).whichTeam;
				if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
					selectedCategoryID = Cache.selectedGroupCategoryID;
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
					selectedCategoryID = Cache.selectedProjectCategoryID;
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
					selectedCategoryID = Cache.selectedDepartmentCategoryID;
			}
	}
	
	@Override
	public int getCount() {
		int size = 0;
		if (items != null) {
			size = items.size();
		}
		return size;
	}
	@Override
	public Object getItem(int position) {	
		Object item = null;
		if (items != null) {
			item = items.get(position);
		}
		return item;
	}
	
	/**
	 * The row position doubles as the item ID.
	 */
	@Override
	public long getItemId(int id) {	
		return id;
	}

	public FilterTeamCategory getSelectedCategory() {
		return selectedCategory;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		CategoryListViewItemViewHolder holder = null;
		
		// Unlike getCount and getItem, this assumes items is non-null.
		final FilterTeamCategory category = items.get(position);
		
		View v = null;
		// A recycled row reuses the holder stored in its tag, and a new row gets a fresh holder.
		if(convertView != null) {
			v = convertView;
			holder = (CategoryListViewItemViewHolder) v.getTag();
		}
		else {
			v = View.inflate(context, R.layout.categorylistitem, null);
			holder = new CategoryListViewItemViewHolder();
			v.setTag(holder);
		}
		
		holder.itemTextView 	= 	(TextView) v.findViewById(R.id.list_view_item_text);
	
		holder.itemCheckbox= 	(CheckBox) v.findViewById(R.id.list_view_item_checkbox);
		MAThemeUtil.INSTANCE.setCheckBoxColor(holder.itemCheckbox);
		final CategoryListViewItemViewHolder holder2 = holder;
		holder.itemImageView= 	(ImageView) v.findViewById(R.id.list_view_right_arrow);
		holder.subCategory	= (TextView) v.findViewById(R.id.childCount);
		// The arrow appears only for categories with children; the count text is filled in but
		// kept hidden.
		if(category.childrenList.size() > 0)
		{
			holder.itemImageView.setVisibility(View.VISIBLE);
			holder.subCategory.setVisibility(View.GONE);
			holder.subCategory.setText(String.format(context.getString(R.string.sub_categories), category.childrenList.size() + ""));
			// Opens the sub categories of this category
			holder.itemImageView.setOnClickListener(new ClickRouter(this, category, 1));
		}
		else
		{
			holder.itemImageView.setVisibility(View.GONE);
			holder.subCategory.setVisibility(View.GONE);
		}
		
		// Toggles the selection of this category
		v.setOnClickListener(new MultiClickListener(this, holder2, category, 0));
		
		// Because selection is resolved while drawing, selectedCategory only matches
		// selectedCategoryID once that row has been rendered.
		if(selectedCategoryID!=null && selectedCategoryID.equals(category.id))
		{
			holder.itemCheckbox.setChecked(true);
			selectedCategory = category;
			selectedPosition = position;
		}
		else holder.itemCheckbox.setChecked(false);

		FilterTeamCategory itemObject = (FilterTeamCategory) items.get(position);

		holder.itemTextView.setText(itemObject.getItemText());
				
		return (v);
	}
	
	/**
	 * Mutates the list given to the constructor, so that list must not be shared with Cache.
	 */
	// Opens the sub categories of this category
	static void onCategoryItemClick(CategoryListViewItemCheckboxBaseAdapter adapter, FilterTeamCategory category, View view) {
		// Sets the chooser's tempCategoryID to the opened category, turns off pull-to-refresh, and
		// shows that category's children in place of the current rows; in post mode the toolbar
		// actions are cleared as well.
		CategoryChooserView chooser = (CategoryChooserView) adapter.context;
		if (chooser.fromPost)
			chooser.toolBar.removeAllActionViews();
		chooser.tempCategoryID = category.getItemID();
		chooser.mSwipeRefreshLayout.setEnabled(false);
		adapter.setData(category.childrenList);
	}

	// Toggles the selection of this category
	static void onCategoryItemClick(CategoryListViewItemCheckboxBaseAdapter adapter, CategoryListViewItemViewHolder holder, FilterTeamCategory category, View view) {
		// The checkbox state decides the toggle. Example: if row A is checked and row B is tapped,
		// selectedCategoryID becomes B's id, and the redraw unchecks A and checks B.
		if (holder.itemCheckbox.isChecked()) {
			adapter.selectedCategoryID = null;
			adapter.selectedCategory = null;
		} else {
			adapter.selectedCategoryID = category.id;
			adapter.selectedCategory = category;
		}
		adapter.notifyDataSetChanged();
		CategoryChooserView chooser = (CategoryChooserView) adapter.context;
		// Done is removed and added again, so it is present after any toggle, including in post
		// mode where it starts hidden.
		chooser.toolBar.removeAllActionViews();
		chooser.toolBar.setTextButtonAction(R.string.done, chooser.getString(R.string.done), chooser._instance.get());
	}

	/**
	 * Copies the elements of childrenList into the adapter's own list and redraws; childrenList
	 * itself is not kept.
	 */
	protected void setData(ArrayList<FilterTeamCategory> childrenList) {
		items.clear();
		items.addAll(childrenList);
		notifyDataSetChanged();
	}	
}
