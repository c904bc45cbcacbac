/*
 * Shows the user's Google contacts as a selectable list, split into contacts whose email contains
 * the stored email domain and all others, each group sorted by name. When the Gmail contacts
 * preference is off it shows a connect panel instead, whose button starts the Google account
 * activity from the parent SelectColleaguesScreen. Ticking a row updates the adapter's checkbox
 * map and the shared MAColleaguesCache tempSelection map, then refreshes the parent's header
 * count. Pull to refresh runs RetreiveGoogleContactsTask with this fragment as its completion
 * listener, and completion rebuilds the list on the handler's thread. onCreateView must run before
 * the other callbacks, since it sets parentScreen, preferences and every view they use.
 */
package com.ms.engage.invitecontacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.callback.IAsyncTaskOnCompletionListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Vector;

import ms.imfusion.model.MModel;

public class MASelectGoogleColleaguesListScreen extends Fragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, IAsyncTaskOnCompletionListener, SwipeRefreshLayout.OnRefreshListener{
	
	private RelativeLayout rootLayout;
	private Bundle arguments = null;
	public static final String TAG = "MASelectGoogleColleaguesListScreen";
	
	private ExpandableListView listView;
	public boolean isKeyPressed = false;
	private SharedPreferences preferences;
	private boolean gmailContactsEnabled;
	private Handler h = new Handler();

	SwipeRefreshLayout swipeRefresh;
	/**
	 * Index 0 starts as the domain group and index 1 as the other group, but setColleaguesView
	 * removes an empty group, so with one group left its index is always 0.
	 */
	private Vector<Vector<MModel>> colleagueGroups = new Vector<>();

	private ArrayList<String> selectedIds;

	private Vector<MModel> domainColleagues;
	private Vector<MModel> otherColleagues;
	private MASelectColleagueExpandableListAdapter adapter;
	/**
	 * Headers the current adapter was built with; setupAdapter compares new headers against these
	 * to decide whether to build a new adapter.
	 */
	private String[] adapterHeaders;
	/**
	 * Soft reference to this fragment, handed out as click listener and task completion listener
	 * instead of this.
	 */
	private SoftReference<MASelectGoogleColleaguesListScreen> screenRef ;
	private SelectColleaguesScreen parentScreen;
	private Vector googleContacts;

	
	@Override
	public void onClick(View v) {
		Intent settingsintent;
		// The connect button only acts when its tag is "Google", which setColleaguesView sets in
		// the disconnected branch; with no network the click does nothing.
		if(v.getId() == R.id.connect_btn) {
			String view_id = "" + v.getTag();
			if(Utility.isNetworkAvailable(parentScreen)) {
				if(view_id.equals("Google")) {
					settingsintent = new Intent(parentScreen, AccountMangerForGoogle.class);				
					parentScreen.isActivityPerformed = true;
					parentScreen.startActivityForResult(settingsintent, 100);
				}
			}
		} else if(v.getId() == R.id.pull_to_refresh_text) {	
			// With no network the refresh is not started and the spinner is stopped at once.
			if(Utility.isNetworkAvailable(parentScreen))
				refreshGContacts();
			else {
				swipeRefresh.setRefreshing(false);
			}
		} else if(v.getId() == R.id.tab_to_refresh_g_contacts) {	
			int REQUEST_CODE = 100;
			Objects.toString(v.getTag());

			if(Utility.isNetworkAvailable(parentScreen)) {
				settingsintent = new Intent(parentScreen, AccountMangerForGoogle.class);				
				parentScreen.isActivityPerformed = true;
				parentScreen.startActivityForResult(settingsintent,REQUEST_CODE);
			}
		}
		else {
			// Any other clicked view is passed to the parent screen's handler.
			parentScreen.onClick(v);
		}	
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The checkbox tag holds the row's model, which is the key of the adapter's checkbox map.
		MASelectColleagueExpandableListAdapter.ViewHolder holder = (MASelectColleagueExpandableListAdapter.ViewHolder) v.getTag();
		CheckBox title = holder.title;
		title.toggle();	
		adapter.mCheckBoxData.put(title.getTag(),title.isChecked());
		adapter.notifyDataSetChanged();
		if(title.getTag() instanceof EngageUser){
			EngageUser model = (EngageUser)title.getTag();

			// Adds the user to tempSelection, keyed by id, if absent, and removes it if present,
			// then updates the parent header count.
			if(!MAColleaguesCache.getInstance().tempSelection.containsKey(model.id)){
				MAColleaguesCache.getInstance().tempSelection.put(model.id, model);

			} else if(MAColleaguesCache.getInstance().tempSelection.containsKey(model.id)){
				MAColleaguesCache.getInstance().tempSelection.remove(model.id);

			}
			parentScreen.updateHeaderBarNameWithCount();
		}
		// Returns false, so the click is not reported as consumed.
		return false;
	}
	
	@Override
    public void onStart() {
        Log.d(TAG, "onStart() - BEGIN");
        
        super.onStart();
        
        // Preselection only runs while PushService is running; an id list from the arguments
        // replaces tempSelection, and ids the cache cannot resolve are skipped. A missing or empty
        // list leaves tempSelection as it was.
        if(PushService.isRunning) {
        	if(arguments != null) {
        		if (arguments != null) {
        			selectedIds = arguments.getStringArrayList("user_id_list");

        			if(selectedIds!=null && selectedIds!=null && selectedIds.size()>0) {
        				MAColleaguesCache.getInstance().tempSelection.clear();
        				for (int i = 0; i < selectedIds.size(); i++) {
        					EngageUser model = MAColleaguesCache.getInstance().getColleague(selectedIds.get(i));
        					if(model!=null){
        						MAColleaguesCache.getInstance().tempSelection.put(selectedIds.get(i),model);
        					}
        				}
        			}
        		}
        	}
        } 
        Log.d(TAG, "onStart() - END");
    }
	
	public void setColleaguesView() {
		Log.d(TAG, "setColleaguesView() - BEGIN");
		

		this.gmailContactsEnabled = preferences.getBoolean("gmail_contacts_pref_key", false);
		if(this.gmailContactsEnabled) {

			// If the cached Google contact list is empty, it is loaded from the database and read
			// again from the cache.
			googleContacts =  MAColleaguesCache.getInstance().googleContactsColleagueList;
			if(googleContacts.isEmpty()){
				Utility.loadGContactsFromDB(parentScreen);
				googleContacts =  MAColleaguesCache.getInstance().googleContactsColleagueList;
			}
			this.colleagueGroups.clear();
			domainColleagues = new Vector<MModel>();
			otherColleagues = new Vector<MModel>();
			Vector<EngageUser> domainVector = new Vector<EngageUser>();
			Vector<EngageUser> otherVector = new Vector<EngageUser>();
			
			Cache.emailDomainID = Utility.getEmailDomainiD(parentScreen);
			String emaildomainid;
			EngageUser model;
			
			for(int i=0; i<googleContacts.size(); i++) {
				model =(EngageUser)googleContacts.get(i);
				emaildomainid = model.emailId;
				
				//adding domain coleagues
				if(emaildomainid.contains(Cache.emailDomainID)) {					
					domainVector.add(model);				
				} else{					
					otherVector.add(model);
				}
			}
			
			Cache.sortColleaguesByName(domainVector);
			Cache.sortColleaguesByName(otherVector);
			
			this.domainColleagues.addAll(domainVector);			
			this.otherColleagues.addAll(otherVector);
			
			this.colleagueGroups.add(this.domainColleagues);
			this.colleagueGroups.add(this.otherColleagues);
			

			Log.d(TAG,"buildSelectListView() - BEGIN");
			
			
			
		   // Three cases: both groups empty shows the no-contacts view and leaves the adapter as
		   // it was; one group empty removes it and builds the adapter with a single header; both
		   // filled builds it with two headers.
		   if (colleagueGroups.get(0).size()==0 && colleagueGroups.get(1).size() == 0) {
			   rootLayout.findViewById(R.id.no_contacts_available).setVisibility(View.VISIBLE);
		   }
		   else if(colleagueGroups.get(0).size() == 0 || colleagueGroups.get(1).size() == 0){
			   rootLayout.findViewById(R.id.no_contacts_available).setVisibility(View.GONE);
			   listView.setVisibility(View.VISIBLE);
			   String[] headers = new String[1]; 
			   if(colleagueGroups.get(0).size() != 0) {
				   headers[0] = Utility.getEmailDomain(parentScreen).toUpperCase()+" "+getString(R.string.str_contacts).toUpperCase();
				   colleagueGroups.remove(1);
			   }
			   else if(colleagueGroups.get(1).size() != 0) {
				   headers[0] = getString(R.string.str_other_contacts);
				   colleagueGroups.remove(0);
			   }
			   setupAdapter(headers);
		   } else {
			   rootLayout.findViewById(R.id.no_contacts_available).setVisibility(View.GONE);
			   listView.setVisibility(View.VISIBLE);
			   setupAdapter(new String[]{Utility.getEmailDomain(parentScreen).toUpperCase()+" "+getString(R.string.str_contacts).toUpperCase(),
								getString(R.string.str_other_contacts)});
		   }
			
			
			
			Log.d(TAG,"buildSelectListView() - END");
		
			
			// This branch only runs with the Gmail preference on, so an empty contact list shows
			// the already-exist message rather than the no-contacts view.
			if(googleContacts.size() == 0) {
				if(gmailContactsEnabled) {					
					rootLayout.findViewById(R.id.already_exist_in_contact).setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					rootLayout.findViewById(R.id.no_contacts_available).setVisibility(View.GONE);
				} else {
					rootLayout.findViewById(R.id.no_contacts_available).setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);	
					rootLayout.findViewById(R.id.already_exist_in_contact).setVisibility(View.GONE);
				}
			} else {
				rootLayout.findViewById(R.id.no_contacts_available).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Each id selected in the parent is checked in the adapter's map; the inner loop
				// stops at the first contact with that id, so the cost is ids times contacts.
				selectedIds = parentScreen.getSelectedColleagueIds();
				
				if(selectedIds!=null && !selectedIds.isEmpty()) {
					
					if(selectedIds!=null && selectedIds!=null && selectedIds.size()>0) {
						int size;
						for (int i = 0; i < selectedIds.size(); i++) {
							String inviteGoogleContactId = selectedIds.get(i);
							size = googleContacts.size();
							for (int j = 0; j < size; j++) {
								model = (EngageUser) googleContacts.get(j);
								if( model!=null && model.id.equals(inviteGoogleContactId)){
									adapter.mCheckBoxData.put(model, true);
									adapter.notifyDataSetChanged();
									break;
								} // if
							} // for
						} // for
					}
				}

				// Reapplies the parent's current filter text to the rebuilt list.
				refreshColleaguesView();
				
				
			}			
			// Hides the connect panel and turns on pull to refresh, which onCreateView leaves off.
			rootLayout.findViewById(R.id.google_contacts_connect).setVisibility(View.GONE);
			swipeRefresh.setEnabled(true);
			AnalyticsUtility.sendScreenName("a_invite_coworkers_google_tab");
		} else {
			// Preference off: hides the list and shows the connect panel, tagging its button
			// "Google" for onClick.
			listView.setVisibility(View.GONE);
			rootLayout.findViewById(R.id.google_contacts_connect).setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.connect_btn).setTag("Google");
			TextView infoText = rootLayout.findViewById(R.id.info_txt);
			infoText.setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_gcontacts_connect)));
			
			Button connectBtn = rootLayout.findViewById(R.id.connect_btn);
			connectBtn.setText(getString(R.string.str_connect_google));
			rootLayout.findViewById(R.id.connect_btn).setOnClickListener(screenRef.get());
		}
		Log.d(TAG, "setColleaguesView() - END");

	}
		
	private void setupAdapter(String[] headers) {

		// The adapter is built again only when the headers change. Otherwise later calls rebind the
		// same instance, which holds the colleagueGroups vector that setColleaguesView clears and
		// refills in place.
		if(adapter == null || !Arrays.equals(adapterHeaders, headers)) {
			adapterHeaders = headers;
			adapter = new MASelectColleagueExpandableListAdapter(parentScreen, parentScreen, R.layout.ma_contact_item_layout,
					new int[] {R.id.checkbox_btn,R.id.contact_item_image, R.id.contact_name, R.id.bottom_imageview, R.id.contact_item_about_txt}, colleagueGroups,
					headers,"tab3");
		}
		// The adapter is set on the list on every call, whether new or reused.
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void asyncTaskOnCompleted() {
		// The task may finish off the UI thread, so the work is posted to the Handler created with
		// this fragment.
		h.post(new Runnable() {
			@Override
			public void run() {
				// listView is only set in onCreateView, so a completion arriving before the view
				// exists is ignored.
				if (listView != null) {
					swipeRefresh.setRefreshing(false);
					
					gmailContactsEnabled = preferences.getBoolean("gmail_contacts_pref_key", false);
					if(!gmailContactsEnabled) {
						// With the preference off, any text in the parent's filter box is cleared.
						if (parentScreen.filterEditText!=null&&parentScreen.filterEditText.length() != 0) {
							parentScreen.filterEditText.setText("");
						}
					}
					else{
						// The success dialog is only shown while the parent activity is alive; any
						// exception while showing it is caught and logged.
						if(screenRef != null && UiUtility.isActivityAlive(parentScreen)) {
							try {
								showRefreshSuccessDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					setColleaguesView();
					refreshColleaguesView();
					
				}
			}	
		});
			

	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Rebuilds the view so a change to the Gmail preference after the account activity is
		// picked up.
		setColleaguesView();
     }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.d(TAG,"onCreate() BEGIN");
		// screenRef is set first, since the listeners registered below and later calls read it.
		screenRef = new SoftReference<>(this);

		parentScreen = (SelectColleaguesScreen) getActivity();

		rootLayout = (RelativeLayout) inflater.inflate(R.layout.ma_manage_colleagues_layout,
				null, false);
		listView = rootLayout.findViewById(R.id.listRecycler);

		
		swipeRefresh = rootLayout.findViewById(R.id.colleagues_list);
		UiUtility.setSwipeRefreshLayoutColorForOfficechat(swipeRefresh, screenRef.get().parentScreen);
		
		// Pull to refresh stays off until setColleaguesView shows the contact list.
		swipeRefresh.setEnabled(false);
		swipeRefresh.setOnRefreshListener(this);
		arguments = getArguments();


		rootLayout.findViewById(R.id.tab_to_refresh_g_contacts).setOnClickListener(screenRef.get());
		preferences = SettingPreferencesUtility.INSTANCE.get(parentScreen);
		
		Log.d(TAG,"onCreate() END");
		return rootLayout;
	}

    @Override
    public void onPause() {
    	Log.d(TAG,"onPause() - BEGIN");
    	
		super.onPause();
		// A non-null listView means the view was created, so swipeRefresh exists and its spinner
		// can be stopped.
		if(listView!=null){
			swipeRefresh.setRefreshing(false);
		}
		Log.d(TAG,"onPause() - END");
    }

	@Override
	public void onRefresh() {
		refreshGContacts();
	}


    @Override
    public void onResume() {
        Log.d(TAG, "onResume() - BEGIN");
        
        super.onResume();
        // The view is only rebuilt while PushService is running.
        if(PushService.isRunning) {
        	setColleaguesView();
        } 
        Log.d(TAG, "onResume() - END");
    }

    @Override
    public void onStop() {
        Log.d(TAG,"onStop() - BEGIN");
        
        super.onStop();
       
        if(listView!=null){
			swipeRefresh.setRefreshing(false);
		}
        
        Log.d(TAG,"onStop() - END");
    }
	/**
	 * refreshColleaguesView
	 */

	public void refreshColleaguesView() {
		// Filtering needs both a filter text from the parent and an adapter built by setupAdapter;
		// otherwise nothing happens.
		if (parentScreen.filterText != null && adapter != null)
			adapter.getFilter().filter(parentScreen.filterText);
	}
	
	public void refreshGContacts() {
		Log.d(TAG,"refreshGContacts() - BEGIN");
		// On completion the task calls asyncTaskOnCompleted on this fragment, which stops the
		// spinner and rebuilds the view.
		RetreiveGoogleContactsTask task = new RetreiveGoogleContactsTask(parentScreen, false, false);
		task.setOnCompletionListener(screenRef.get());
		task.execute();
		Log.d(TAG,"refreshGContacts() - END");
	}


	protected void showRefreshSuccessDialog() {
		
		// The dialog's yes button only dismisses it, its no button is hidden, and it can also be
		// closed with back.
		AppCompatDialog dialog = UiUtility.getDialogBox(parentScreen, null, R.string.app_name, R.string.gmail_refesh_success);
		dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
					dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.signout_no_btn_id).setVisibility(View.GONE);
		
		dialog.setCancelable(true);
		dialog.show();
	}		
}
