/*
 * Handles a tap on a drawer menu row: String items are ignored and every other item is read as a
 * BaseGridModel, whose isShortcut of -1 sets the shared MenuDrawer.isShortCutSelected flag. A
 * non-shortcut level-1 item closes the drawer early when its state is 8 or 4. Any other item
 * becomes the selected index, and at position 0 with Utility.isServerVersion13_2 it opens the
 * profile menu and stops. Otherwise the item is launched and the drawer closed.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import ms.imfusion.model.BaseGridModel;

public class MenuItemClickListener implements AdapterView.OnItemClickListener
{
	Activity activity;
	MenuDrawer drawer;
	public MenuItemClickListener(Activity context,MenuDrawer drawer) {
		this.activity = context;
		this.drawer = drawer;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id)
	{
		Object object = parent.getAdapter().getItem(position);
		
		if (object instanceof String)
			return;
		
		int menuDrawerState = drawer.getDrawerState();
		
		// Any item that is not a String must be a BaseGridModel, or this cast throws.
		BaseGridModel baseGridModel = (BaseGridModel) object;

		if(baseGridModel.isShortcut == -1)
			MenuDrawer.isShortCutSelected = true;
		else
			MenuDrawer.isShortCutSelected = false;

		if(!MenuDrawer.isShortCutSelected && baseGridModel.level == 1)
		{
			if(menuDrawerState == 8 || menuDrawerState == 4)
				drawer.closeMenu();
		}
		else
		{
			MenuDrawer.setSelectedIndex(position);
			if(parent.getAdapter() instanceof SlideMenuAdapter)
				((SlideMenuAdapter)parent.getAdapter()).notifyDataSetChanged();
			
			if(Utility.isServerVersion13_2(activity) && position == 0)
			{
				if(!ConfigurationCache.isFormerEmployee)
					((EngageBaseActivity) activity).showProfileMenu();
				
				MenuDrawer.setSelectedIndex(-1);
				return;
			}
			Utility.setActiveScreenPosition(activity, position);
		}
		
		BottomMenuAdapter.selIndex = -1;
		Utility.callActivity(baseGridModel,activity);
		drawer.closeMenu();
	}
}
