/*
 * Activity that hosts tabs of colleague-selection fragments: network colleagues, the address book,
 * and optionally Google and LinkedIn contacts. All tabs share one selection set,
 * MAColleaguesCache.tempSelection, and the toolbar title shows its size. The Done action turns
 * that set into a list of ids returned as "data" with RESULT_OK. Every back path clears the set
 * and finishes without setting a result. Typing in the filter field stores the text in filterText
 * and asks the current tab's fragment to refresh. Results for request codes 100 and 101 record
 * whether Google or LinkedIn contacts are enabled and import them on a background thread.
 */
package com.ms.engage.invitecontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.ui.CaptionTextReader;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomFragmentTabHost;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectColleaguesScreen extends EngageBaseActivity implements TabHost.OnTabChangeListener
{
    
    /**
     * Mirrors the size of tempSelection; updateHeaderBarNameWithCount recomputes it before each
     * title update.
     */
    private int tempCounter;
    /**
     * Set first in onCreate and used as the context for the toolbar, colors and drawables.
     */
    protected WeakReference<SelectColleaguesScreen> _instance;
    /**
     * Tab tags double as fragment tags, so the current fragment is found with
     * findFragmentByTag(tabHost.getCurrentTabTag()).
     */
    public static final String NETWORK_TAB  	= "tab1";
	public static final String CONTACTS_TAB  	= "tab2";
	public static final String GOOGLE_TAB		= "tab3";
	public static final String LINKEDIN_TAB		= "tab4";

	/**
	 * Taken from the "user_id_list" extra and passed on to every tab's arguments when present.
	 */
	private ArrayList userIdList;
	/**
	 * Reused between calls to getSelectedColleagueIds, which clears and refills it, so callers
	 * receive the same list object each time.
	 */
	private ArrayList<String> selectedColleagueIds;
	private String extraInfo;
	private String conversationId;
	private boolean isNewConversation;
	/**
	 * True from onPause until the next onResume; exposed through isParentOnPauseCalled.
	 */
	private boolean parentOnPauseCalled = false;
	private CustomFragmentTabHost tabHost;
	private LayoutInflater layoutInflater;
	private TabWidget tabWidget;
	/**
	 * Static and shared by every tab indicator; it is nulled in onDestroy and rebuilt in each
	 * onCreate before any indicator is created.
	 */
	private static LinearLayout.LayoutParams tabLayoutParams = null;

	/**
	 * Loaded from the settings preferences in onCreate and overwritten in onActivityResult when
	 * the Google or LinkedIn flow returns.
	 */
	private boolean gmailContactsEnabled, linkedinContactsEnabled;
	/**
	 * Updated on every filter edit before the current tab is asked to refresh.
	 */
	public String filterText;
	public EditText filterEditText;

	private MAToolBar toolBar;

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// The logo acts as back: it discards the shared selection and leaves without a result.
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo)
		{
			MAColleaguesCache.getInstance().tempSelection.clear();
			handleBackKey();
		}
		else if (id == R.id.action_btn || id == R.id.image_action_btn)
		{
			// The done button can be tagged with either a string or a drawable id, depending on
			// how the toolbar built it, so both are accepted.
			int tag = Utility.getViewTag(v);
			if (tag == R.string.done || tag == R.drawable.done)
			{
				// Ids must be collected before tempSelection is cleared below, because they are
				// read from it.
				ArrayList<String> resultData = this.getSelectedColleagueIds();
				Intent intent = new Intent();
				intent.putStringArrayListExtra("data", resultData);
				this.setResult(Activity.RESULT_OK, intent);
				this.isActivityPerformed = true;
				MAColleaguesCache.getInstance().tempSelection.clear();
				finish();
			}
		}
	}

	@Override
    protected void onDestroy()
    {
        Log.d("SelectColleaguesScreen","onDestroy() BEGIN");
        super.onDestroy();
        toolBar					= null;
        tabHost					= null;
        userIdList				= null;
        selectedColleagueIds	= null;
        layoutInflater			= null;
        tabWidget 				= null;
        filterEditText 			= null;
        tabLayoutParams			= null;
        Log.d("SelectColleaguesScreen","onDestroy() END");
    }

	/**
	 * Resets every indicator to the unselected style and then styles the current one. It needs
	 * tabWidget, tabHost and at least one tab, so it runs only after tabs are added.
	 */
	private void highlightSelectedTab()
	{
		for (int i = 0; i < tabWidget.getChildCount(); i++)
		{
			View v = tabWidget.getChildAt(i);
			v.findViewById(R.id.tabSelectedDivider).setVisibility(View.GONE);
			v.findViewById(R.id.tabDivider).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.tabLabel)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.black));
		}

		View cView = tabHost.getCurrentTabView();
		cView.findViewById(R.id.tabSelectedDivider).setVisibility(View.VISIBLE);
		cView.findViewById(R.id.tabDivider).setVisibility(View.GONE);
		((TextView) cView.findViewById(R.id.tabLabel)).setTextColor(ContextCompat.getColor(_instance.get(), R.color.home_text_color));
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d("SelectColleaguesScreen","onCreate() BEGIN");
        // Assigned before super.onCreate and MAToolBar, which both rely on _instance.get() as a
        // context.
        _instance = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_select_colleagues_layout);
        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(_instance.get(), toolbar);

		Bundle bundle = getIntent().getExtras();
		// With no extras, conversationId stays null and isNewConversation false, so the network
		// tab is not added.
		if (bundle != null) {
			conversationId = bundle.getString("conv_id");
			userIdList = bundle.getStringArrayList("user_id_list");
			isNewConversation = bundle.getBoolean("isNewConversation");
			extraInfo = bundle.getString("extra_info");
		}
		
	   	tempCounter = 0;
	   	
	   	SharedPreferences prefs = SettingPreferencesUtility.INSTANCE.get(this);
	   	gmailContactsEnabled = prefs.getBoolean("gmail_contacts_pref_key", false);
		linkedinContactsEnabled = prefs.getBoolean("linkedin_contacts_pref_key", false);
	   	
	    tabHost = (CustomFragmentTabHost) findViewById(android.R.id.tabhost);
	    tabHost.setVisibility(View.VISIBLE);
	    tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabWidget = tabHost.getTabWidget();
		// Safe before any tab exists because it only needs the toolbar and tempSelection.
		updateHeaderBarNameWithCount();
		tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f / 2);
	    layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The network colleagues tab appears only for an existing conversation or a new one.
	    if(conversationId != null || isNewConversation)
	    {
			Bundle args = new Bundle();
			args.putBoolean("is_add_coll", true);
			args.putString("conv_id", conversationId);
			args.putBoolean("isNewConversation", isNewConversation);
			if(userIdList != null)
				args.putStringArrayList("user_id_list", userIdList);
			tabHost.addTab(tabHost.newTabSpec(NETWORK_TAB).setIndicator(createTabIndicator(R.string.str_network_contacts, R.drawable.networkcolleague)),
					MASelectDomainColleaguesListScreen.class, args);
	    }

		// The address book tab is always added and always receives extra_info "INVITE".
		Bundle args = new Bundle();
		args.putString("extra_info", "INVITE");
		args.putBoolean("isNewConversation", isNewConversation);
		if(userIdList != null)
			args.putStringArrayList("user_id_list", userIdList);
		tabHost.addTab(tabHost.newTabSpec(CONTACTS_TAB).setIndicator(createTabIndicator(R.string.str_contacts, R.drawable.addressbook)),
				MASelectAddressbookColleaguesListScreen.class, args);
    	// The listener is attached after the first tab is already current, so no change event
    	// fires for it; highlightSelectedTab is called explicitly further down instead.
    	tabHost.setOnTabChangedListener(SelectColleaguesScreen.this);

		// The Google tab needs its preference (default true) and app type 6; the LinkedIn tab
		// needs its preference (default false) and a non-null extra_info.
		if (prefs.getBoolean("gmail_contacts_int_pref_key", true) && EngageApp.getAppType() == 6) {
			Bundle googleArgs = new Bundle();
			googleArgs.putBoolean("isNewConversation", isNewConversation);
			if(userIdList != null)
				googleArgs.putStringArrayList("user_id_list", userIdList);
			tabHost.addTab(tabHost.newTabSpec(GOOGLE_TAB).setIndicator(createTabIndicator(R.string.str_google, R.drawable.google)),
					MASelectGoogleColleaguesListScreen.class, googleArgs);
		}

		if (prefs.getBoolean("linkedin_contacts_int_pref_key", false) && extraInfo != null) {
			Bundle linkedinArgs = new Bundle();
			linkedinArgs.putBoolean("isNewConversation", isNewConversation);
			if(userIdList != null)
				linkedinArgs.putStringArrayList("user_id_list", userIdList);
			tabHost.addTab(tabHost.newTabSpec(LINKEDIN_TAB).setIndicator(createTabIndicator(R.string.str_linked_in, R.drawable.linkedin)),
					MASelectLinkedinColleaguesListScreen.class, linkedinArgs);
		}

		if (extraInfo != null) {
			AnalyticsUtility.sendScreenName("a_invite_coworkers");
		}

		highlightSelectedTab();

		filterEditText = (EditText)findViewById(R.id.filter_edit_text);
		filterEditText.addTextChangedListener(filterWatcher);
		// The three leading spaces give the ImageSpan a character to replace. The icon is sized at
		// 1.25 times the text size, so a 40px text size gives a 50x50 search icon in front of the
		// hint.
		SpannableString hint = new SpannableString("   " + getString(R.string.quick_find));
		Drawable drawable = ContextCompat.getDrawable(_instance.get(), R.drawable.search_icon);
		int size = (int) (filterEditText.getTextSize() * 1.25);
		drawable.setBounds(0, 0, size, size);
		hint.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		filterEditText.setHint(hint);

	    Log.d("SelectColleaguesScreen","onCreate() END");
    }

	/**
	 * Inflated against tabWidget without attaching, so the layout's parameters resolve before the
	 * shared tabLayoutParams replace them. Needs layoutInflater and tabLayoutParams, which
	 * onCreate sets before the first call.
	 */
	private View createTabIndicator(int resId, int iconResId)
	{
		View indicatorView = layoutInflater.inflate(R.layout.ma_tab_layout, tabWidget, false);
		indicatorView.setLayoutParams(tabLayoutParams);
		((TextView) indicatorView.findViewById(R.id.tabLabel)).setText(resId);
		ImageView iconView = indicatorView.findViewById(R.id.tabIcon);
		iconView.setImageResource(iconResId);
		// The icon is tinted with the theme color on every app type except 6.
		if (EngageApp.getAppType() != 6) {
			iconView.setColorFilter(ContextCompat.getColor(_instance.get(), R.color.theme_color));
		}
		return indicatorView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId()) 
	    {
	    	case android.R.id.home:
				MAColleaguesCache.getInstance().tempSelection.clear();
	    		handleBackKey();
            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	


	/**
	 * Consumes the back key so the default back handling does not also run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
	    // Hardware back clears tempSelection before handleBackKey, like the logo and home paths.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
   			MAColleaguesCache.getInstance().tempSelection.clear();
   			handleBackKey();
      	return true;
	    }
	    else 
            return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * No result is set here, so the caller sees the activity's default RESULT_CANCELED. Clearing
	 * tempSelection is left to each caller.
	 */
	private void handleBackKey()
	{
   		
    	this.isActivityPerformed = true;
   		finish();
        UiUtility.endActivityTransition(_instance.get());
	}
	
    @Override
	public MResponse cacheModified(MTransaction aTransaction)
	{
    	Log.d("SelectColleaguesScreen","cacheModified() - BEGIN"+aTransaction.requestType);
   		
			// The base class handles the transaction first; the current tab only sees it when the
			// base class left it unhandled.
			MResponse	response	= super.cacheModified(aTransaction);
			
			if(getSupportFragmentManager() != null && tabHost != null && !response.isHandled)
			{
				String tabId = tabHost.getCurrentTabTag();
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabId);

				// Only the network colleagues fragment receives cache updates; the other tabs
				// ignore them.
				if (fragment != null && fragment instanceof MASelectDomainColleaguesListScreen)
				{
					((MASelectDomainColleaguesListScreen) fragment).cacheModified(aTransaction);
				}
			}

	   		Log.d("SelectColleaguesScreen","cacheModified() - END");
	    return response;
	}
	
	@Override
	protected void onStart() 
    {
		Log.d("SelectColleaguesScreen", "onStart() BEGIN");
		 
		super.onStart();
		 
		Log.d("SelectColleaguesScreen", "onStart() END");
    }

    
    
    @Override
    protected void onStop() 
    {
		Log.d("SelectColleaguesScreen", "onStop() BEGIN");
		 
		super.onStop();
		 
		Log.d("SelectColleaguesScreen", "onStop() END");
    }
    
    @Override
	public void onTabChanged(String tabId)
	{
		// Restyles the indicators and refreshes the count, since the selection may have changed on
		// the previous tab.
		highlightSelectedTab();
		updateHeaderBarNameWithCount();
	}
    
    /**
     * Builds the result ids from the shared selection, skipping null entries. Any selected user
     * missing from the colleague cache is added to it first, so the returned ids resolve later.
     * For example, if the selection holds A (cached) and B (not cached), B is added to the cache
     * and the list contains A's and B's ids in the map's iteration order.
     */
    public ArrayList<String> getSelectedColleagueIds()
	{
		
	   	Iterator<EngageUser>	itrColleague	= MAColleaguesCache.getInstance().tempSelection.values().iterator();
	   	EngageUser _engageUser;
	   	
		if(selectedColleagueIds != null)
		{
			selectedColleagueIds.clear();
		}
		else
		{
			selectedColleagueIds = new ArrayList<>();
		}
		
		while(itrColleague.hasNext())
		{
			_engageUser = itrColleague.next();
			if(_engageUser != null)
			{
				EngageUser aColleague = MAColleaguesCache.getInstance().getColleague(_engageUser.id);
				if (aColleague == null)
	 			{
					MAColleaguesCache.getInstance().addColleague(_engageUser);
	 			}
				if(selectedColleagueIds != null)
     		 		selectedColleagueIds.add(_engageUser.id);
			}

		}
	    return selectedColleagueIds;
	    
	}
    
    protected boolean isParentOnPauseCalled()
	{
		return parentOnPauseCalled;
	}
    
    protected void setParentOnPauseCalled(boolean aParentOnPauseCalled)
	{
		this.parentOnPauseCalled = aParentOnPauseCalled;
	}
    
    
    @Override
	protected void onPause() 
    {
    	setParentOnPauseCalled(true);
    	super.onPause();
    }
    
    @Override
	protected void onResume()
    {
    	Log.d("SelectColleaguesScreen", "onResume() BEGIN");
    	setParentOnPauseCalled(false);
    	super.onResume();

    	if(userIdList != null)
		{
			tempCounter = MAColleaguesCache.getInstance().tempSelection.size();
		}
    	
    	updateHeaderBarNameWithCount();
    	
    	Log.d("SelectColleaguesScreen", "onResume() END");
    }

    /**
     * Title is the colleagues string, followed by the count when it is above zero: 3 selections
     * give "<title> (3)", and 0 gives the bare title. The done button is added again on each call
     * because the non-6 path removes all action views first.
     */
    public void updateHeaderBarNameWithCount() {
		tempCounter = MAColleaguesCache.getInstance().tempSelection.size();

		String title = getString(R.string.str_colleagues);
		if (tempCounter > 0) {
			title = title + " ("+tempCounter+")";
		}

		if (EngageApp.getAppType() == 6) {
			Utility.setOCHeaderBar(toolBar, title, _instance.get());
		} else {
			toolBar.removeAllActionViews();
			toolBar.setActivityName(title, _instance.get(), true);
			toolBar.setTitleTextColor(R.color.header_bar_title_txt_color);
			toolBar.setTitleToCentre();
		}
		int resId = R.drawable.done;
		toolBar.setTextAwesomeButtonAction(resId, R.string.far_fa_check, _instance.get());
		if (EngageApp.getAppType() != 6) {
			// On app types other than 6, the done button text is colored with the theme color.
			toolBar.getActionBtnTextByTag(resId).setTextColor(ContextCompat.getColor(_instance.get(), R.color.theme_color));
		}
	}

	/**
	 * Only afterTextChanged acts; the other two callbacks are required by the interface and left
	 * empty.
	 */
	private final TextWatcher filterWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s)
		{
			filterText = CaptionTextReader.readText(filterEditText);
			// A null fragment matches none of the instanceof checks, so nothing refreshes until a
			// tab's fragment exists.
			Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
			if (currentFragment instanceof MASelectDomainColleaguesListScreen)
			{
				((MASelectDomainColleaguesListScreen) currentFragment).refreshColleaguesView();
			}
			else if (currentFragment instanceof MASelectGoogleColleaguesListScreen)
			{
				((MASelectGoogleColleaguesListScreen) currentFragment).refreshColleaguesView();
			}
			else if (currentFragment instanceof MASelectLinkedinColleaguesListScreen)
			{
				((MASelectLinkedinColleaguesListScreen) currentFragment).refreshColleaguesView();
			}
			else if (currentFragment instanceof MASelectAddressbookColleaguesListScreen)
			{
				((MASelectAddressbookColleaguesListScreen) currentFragment).refreshColleaguesView();
			}
		}
	};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		Log.d("SelectColleaguesScreen", "onActivityResult() BEGIN");

		super.onActivityResult(requestCode, resultCode, data);

		Fragment fragment;
		SharedPreferences prefs = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Code 100 belongs to the Google flow and 101 to the LinkedIn flow, going by the import
		// each one starts. A cancelled result turns the feature off in the stored preference.
		if(requestCode == 100) {

			if(resultCode == Activity.RESULT_OK) {
				gmailContactsEnabled = true;
				// The import runs at background priority and holds Cache.lock so it does not
				// overlap other cache writers.
				Thread addContactsThread = new Thread() {
					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						synchronized (Cache.lock) {
							MAColleaguesCache.getInstance().addThirdPartyGoogleColleaguesToDB();
						}
					}
				};
				addContactsThread.start();
			} else {
				gmailContactsEnabled = false;
			}

			editor.putBoolean("gmail_contacts_pref_key", gmailContactsEnabled);
			// commit writes the preference synchronously before the current tab is refreshed
			// below.
			editor.commit();
		}
		else if(requestCode == 101) {

			if(resultCode == Activity.RESULT_OK) {
				linkedinContactsEnabled = true;
				Thread addContactsThread = new Thread() {
					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						synchronized (Cache.lock) {
							MAColleaguesCache.getInstance().addThirdPartyLinkedinColleaguesToDB();
						}
					}
				};
				addContactsThread.start();
			} else {
				linkedinContactsEnabled = false;
			}

			editor.putBoolean("linkedin_contacts_pref_key", linkedinContactsEnabled);
			editor.commit();
		}
		// For any request code, a Google or LinkedIn tab that is current rebuilds its view to
		// reflect the new enabled state.
		if (tabHost.getCurrentTabTag() != null) {
			fragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
			if (fragment != null) {
				if (fragment instanceof MASelectGoogleColleaguesListScreen) {
					((MASelectGoogleColleaguesListScreen) fragment).setColleaguesView();
				} else if (fragment instanceof MASelectLinkedinColleaguesListScreen) {
					((MASelectLinkedinColleaguesListScreen) fragment).setColleaguesView();
				}
			}
		}

		this.isActivityPerformed = true;
		Log.d("SelectColleaguesScreen","onActivityResult() END");
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		final int REQUEST_CHECK_CONTACT_PERMISSION = 1000;
		// For request code 1000, when the system would not show a rationale and the first
		// permission is still not granted, the user is sent to the settings dialog instead of
		// being asked again.
		if(requestCode == REQUEST_CHECK_CONTACT_PERMISSION) {
			if(permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
				if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
					PermissionUtil.showPermissionDialogSetting(_instance.get(), permissions[0], false);
				}
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Returns an empty string instead of null when no tab is current.
	 */
	public String getCurrentTabTag() {
		return tabHost.getCurrentTabTag() != null ? tabHost.getCurrentTabTag() : "";
	}
}
