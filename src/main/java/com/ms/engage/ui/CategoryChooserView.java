/*
 * Lets the user browse a category tree and pick one category, returning its ID to the calling
 * screen. The category kind comes from the intent: "fromPost" selects the post category lists in
 * Cache, otherwise whichTeam picks the GRP, PRJ or DEP lists. onCreate reads the extras and seeds
 * tempCategoryID from the last selected ID in Cache. callOnCreate then either requests categories
 * from the server, when the top-level list is empty, or builds the adapter, and cacheModified
 * rebuilds it after a transaction. The adapter moves tempCategoryID down when a category is
 * opened, while back, home and cancel call navigateUp to climb a level or finish with
 * RESULT_CANCELED.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.FilterTeamCategory;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class CategoryChooserView extends EngageBaseActivity implements	SwipeRefreshLayout.OnRefreshListener
{
	CategoryListViewItemCheckboxBaseAdapter categoryAdapter;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Defaults to "PRJ" when the intent has no "whichTeam" extra; it is compared
	 * case-insensitively with "GRP", "PRJ" and "DEP", and any other value matches none of the
	 * per-kind branches.
	 */
	public String whichTeam = "PRJ";
	ListView listView;
	MAToolBar toolBar;
	/**
	 * When true, every lookup uses the post category lists and whichTeam is ignored.
	 */
	boolean fromPost = false;

	/**
	 * Set first thing in onCreate; the toolbar, the adapter and the exit transition all receive
	 * this activity through it.
	 */
	protected SoftReference<CategoryChooserView> _instance;
    /**
     * Category ID that decides which level is listed: it starts as the last selected ID from
     * Cache, is set to an opened category by the adapter, and is moved up by navigateUp.
     */
    protected String tempCategoryID = "0";
    
    /**
     * The back key is consumed and routed to navigateUp, so it climbs one category level before it
     * ever closes the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	navigateUp(Activity.RESULT_CANCELED, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	navigateUp(Activity.RESULT_CANCELED, null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    // Moves one level up in the category tree, or closes the screen when already at the top level
    private void navigateUp(int result,Intent data){
    	// Stays null when whichTeam matches no kind or the ID is not in the master map, and that
    	// case is then treated as top level.
    	FilterTeamCategory filterTeamCategory = null;
    	
		if(fromPost) 
			filterTeamCategory = Cache.masterCategoriesPostFilter.get(tempCategoryID);
		else
		{
			if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
				filterTeamCategory = Cache.masterGroupCategorylist.get(tempCategoryID);
			else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
				filterTeamCategory = Cache.masterProjectCategorylist.get(tempCategoryID);
			else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
				filterTeamCategory = Cache.masterDepartmentCategorylist.get(tempCategoryID);
		}
		
		// "-1" marks a category with no parent; a null parentID also leads to the closing branch.
		String previousLevelParentID= "-1";
		if(filterTeamCategory != null)
			previousLevelParentID = filterTeamCategory.parentID;

		// Example: if tempCategoryID is "12", its parentID is "5", and the parentID of "5" is "0",
		// then tempCategoryID becomes "5", shownCategoryID becomes "0", and the list shows the
		// children of "0".
		if(previousLevelParentID != null && !previousLevelParentID.equals("-1")){
			if(fromPost)
				filterTeamCategory = Cache.masterCategoriesPostFilter.get(previousLevelParentID);
			else
			{
				if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
					filterTeamCategory = Cache.masterGroupCategorylist.get(previousLevelParentID);
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
					filterTeamCategory = Cache.masterProjectCategorylist.get(previousLevelParentID);
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
					filterTeamCategory = Cache.masterDepartmentCategorylist.get(previousLevelParentID);
			}
			
			String prevparentId = filterTeamCategory.parentID;
			tempCategoryID = previousLevelParentID;
			
			String shownCategoryID;
			if(prevparentId != null && !prevparentId.equals("-1"))
				shownCategoryID = filterTeamCategory.parentID;
			else
				shownCategoryID = "0";
			
			// Pull-to-refresh is enabled only when the new tempCategoryID is "0"; opening a
			// category in the adapter disables it.
			if(previousLevelParentID.equalsIgnoreCase("0"))
				mSwipeRefreshLayout.setEnabled(true);
			else
				mSwipeRefreshLayout.setEnabled(false);
			
			if(categoryAdapter != null)
			{
				// The cache must hold an entry for shownCategoryID here, including the "0"
				// fallback, because its childrenList is read directly.
				if(fromPost)
					categoryAdapter.setData(Cache.masterCategoriesPostFilter.get(shownCategoryID).childrenList);
				else
				{
					if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
						categoryAdapter.setData(Cache.masterGroupCategorylist.get(shownCategoryID).childrenList);
					else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
						categoryAdapter.setData(Cache.masterProjectCategorylist.get(shownCategoryID).childrenList);
					else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
						categoryAdapter.setData(Cache.masterDepartmentCategorylist.get(shownCategoryID).childrenList);
				}
			}
		}
		else{
			// At top level the screen finishes with the given result code and slides out toward
			// the bottom.
			isActivityPerformed = true;
	    	setResult(result);
			finish();
			UiUtility.endActivityTransitionToBottom(_instance.get());
		}
    }
    
    /**
     * The base class handles the transaction first, then the list is rebuilt from Cache so newly
     * loaded categories appear.
     */
    public MResponse cacheModified(MTransaction transaction) {
    	HashMap<String, Object> response = (HashMap<String, Object>) transaction.mResponse.response;
    	MResponse result = super.cacheModified(transaction);
    	
    	setCategoryListViewAdapter();
    	
    	return result;
	}
    
    protected void callOnCreate()
    {
    	// Size of the top-level list for the active kind; zero means nothing has been loaded yet.
    	int count = 0;
    	if(fromPost) 
    		count = Cache.categoriesPostFilter.size();
    	else
    	{
    		if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
    			count = Cache.categoryGrouplistItems.size();
    		else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
    			count = Cache.categoryProjectlistItems.size();
    		else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
    			count = Cache.categoryDepartmentlistItems.size();
    	}
    	
		// With no categories, a spinner is shown and a request is sent; the list is built later,
		// when cacheModified calls setCategoryListViewAdapter.
		if(count == 0)
		{
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			if(fromPost)
				RequestUtility.sendPostCategoryRequest(baseIntsance.get());
			else
				RequestUtility.sendProjectCategoryRequest(baseIntsance.get(),getApplicationContext(),whichTeam);
		}
		else 
			setCategoryListViewAdapter();
    }
    
    @Override
    public void onClick(View view)
    {
		// The header logo, the app logo and cancel all behave like the back key.
		if ((view.getId() == R.id.activity_title_logo  || view.getId() == R.id.app_header_logo || view.getId() == R.id.action_cancel))
		{
			navigateUp(Activity.RESULT_CANCELED,null);
		}
		else if(view.getId() == R.id.action_btn)
		{
			Intent returnIntent = new Intent();
			
			// "0" is returned when the adapter has no selected category.
			String categoryID = "0";
		  	if(categoryAdapter != null && categoryAdapter.getSelectedCategory() != null)
				categoryID = categoryAdapter.getSelectedCategory().getItemID();
			    
		    // The caller reads the chosen ID under this key.
		    returnIntent.putExtra("SELECTED_PROJECT_CATEGORY_ID",categoryID);
			setResult(Activity.RESULT_OK, returnIntent);
			isActivityPerformed = true;
			finish();
		}
    }
    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        _instance = new SoftReference<CategoryChooserView>(this);
        
	 	Intent extras = getIntent();
	  	if(extras != null)
	  	{
	  		Bundle values =  extras.getExtras();
	  		if(values != null)
	  		{
	  			// Extras only override the defaults when they are present.
	  			if(values.getString("whichTeam") != null)
					whichTeam = values.getString("whichTeam");	
	  			
	  			if(values.containsKey("fromPost"))
	  				fromPost = values.getBoolean("fromPost", false);
			}
		}

		setContentView(R.layout.category_chooser_list_layout);
     
		//Toolbar
		Toolbar mHeaderBar = (Toolbar) findViewById(R.id.headerBar);
	    toolBar = new MAToolBar(_instance.get(),mHeaderBar);
	    
	    mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
	    mSwipeRefreshLayout.setOnRefreshListener(this);
	    UiUtility.setSwipeRefreshLayoutColor(mSwipeRefreshLayout, _instance.get());
		
	    listView = (ListView) findViewById(R.id.list_view_with_checkbox);
	    
	    toolBar.setActivityName(getString(R.string.choose_category), _instance.get(),true);
	    
	    // For team kinds, Done is shown from the start; in post mode it appears only after a row
	    // is toggled, when the adapter adds it.
	    if(!fromPost)
	    	toolBar.setTextButtonAction(R.string.done, getString(R.string.done), _instance.get());
	    
	    // Starting from the last selected ID of the active kind makes the list open at the level
	    // that contains that category.
	    if(fromPost) 
    		tempCategoryID = Cache.selectedPostCategoryID;
	    else 
    	{
    		if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
    			tempCategoryID = Cache.selectedGroupCategoryID;
    		else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
    			tempCategoryID = Cache.selectedProjectCategoryID;
    		else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
    			tempCategoryID = Cache.selectedDepartmentCategoryID;
    	}
	    
	    callOnCreate();
    }
    
    public void onRefresh() 
    {
    	// A refresh is sent only when the network is available and the list is scrolled to the
    	// top; otherwise the spinner is stopped at once.
    	if(Utility.isNetworkAvailable(getApplicationContext()) && listView.getScrollY() == 0)
		{	
    		findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
    		if(fromPost)
    			RequestUtility.sendPostCategoryRequest(baseIntsance.get());
    		else
    			RequestUtility.sendProjectCategoryRequest(baseIntsance.get(),getApplicationContext(),whichTeam);
		}
		else
			mSwipeRefreshLayout.setRefreshing(false);
	}
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    
    @Override
    protected void onStart() 
    {
        super.onStart();
    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();
    }
    
	/**
	 * Stops any refresh, hides the progress view, then lists the siblings of tempCategoryID (the
	 * children of its parent), or the top-level list when it has no known parent.
	 */
	public void setCategoryListViewAdapter()
	{
		mSwipeRefreshLayout.setRefreshing(false);
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		
		// A new list is built here, so the adapter's setData changes this copy rather than the
		// lists held in Cache.
		ArrayList<FilterTeamCategory> data = new ArrayList<FilterTeamCategory>();
		
		FilterTeamCategory selectedCategory = null;
		
		if(fromPost) 
			selectedCategory = Cache.masterCategoriesPostFilter.get(tempCategoryID);
		else 
    	{
    		if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
    			selectedCategory = Cache.masterGroupCategorylist.get(tempCategoryID);
    		else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
    			selectedCategory = Cache.masterProjectCategorylist.get(tempCategoryID);
    		else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
    			selectedCategory = Cache.masterDepartmentCategorylist.get(tempCategoryID);
    	}
		
		String previousLevelParentID = "-1";
		if(selectedCategory != null)
			previousLevelParentID = selectedCategory.parentID;
		
		if(fromPost)
		{ 
			// Example: if tempCategoryID is "12" and its parentID is "5", the rows are the
			// children of "5", so "12" is listed along with its siblings.
			if(previousLevelParentID == null || previousLevelParentID.equals("-1"))
				data.addAll(Cache.categoriesPostFilter);
			else
				data.addAll(Cache.masterCategoriesPostFilter.get(previousLevelParentID).childrenList);
		}
		else
		{
			if(previousLevelParentID == null || previousLevelParentID.equals("-1"))
			{
				if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
					data.addAll(Cache.categoryGrouplistItems);
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
					data.addAll(Cache.categoryProjectlistItems);
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
					data.addAll(Cache.categoryDepartmentlistItems);
			}
			else
			{
				if(whichTeam != null && whichTeam.equalsIgnoreCase("GRP"))
					data.addAll(Cache.masterGroupCategorylist.get(previousLevelParentID).childrenList);
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("PRJ"))
					data.addAll(Cache.masterProjectCategorylist.get(previousLevelParentID).childrenList);
				else if(whichTeam != null && whichTeam.equalsIgnoreCase("DEP"))
					data.addAll(Cache.masterDepartmentCategorylist.get(previousLevelParentID).childrenList);
			}
		}
		
		// The adapter is created even for empty data, so Done can still query it and falls back to
		// "0".
		categoryAdapter = new CategoryListViewItemCheckboxBaseAdapter(_instance.get(), data);
		
		// With nothing to show, the empty-category view replaces the list.
		if(data.size() == 0)
		{
			findViewById(R.id.viewNoCategory).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.viewNoCategory).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(categoryAdapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			// The follow-up task runs on mHandler 300 ms after the list has received its adapter.
			mHandler.postDelayed(new RunnableDispatcher2(this, 1), 300);
		}
	}
}
