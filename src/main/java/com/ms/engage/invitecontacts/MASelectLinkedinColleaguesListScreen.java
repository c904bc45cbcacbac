/*
 * A fragment hosted by SelectColleaguesScreen that shows the cached LinkedIn contacts as a
 * checkable list when the LinkedIn contacts preference is on, and a connect panel when it is off.
 * onCreateView stores the host, arguments and preferences. onStart seeds
 * MAColleaguesCache.tempSelection from the argument ids, and onResume builds the view. Row taps
 * toggle both the adapter's checkbox map and tempSelection. Pull-to-refresh runs
 * RetreiveLinkedInContactsTask, whose completion callback rebuilds and refilters the list through
 * the handler; the host's filterText and the colleague cache singleton are shared with the host
 * screen.
 */
package com.ms.engage.invitecontacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import java.util.Vector;

public class MASelectLinkedinColleaguesListScreen extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, IAsyncTaskOnCompletionListener, SwipeRefreshLayout.OnRefreshListener {
	
	public static final String TAG = "MASelectLinkedinColleaguesListScreen";

	/**
	 * Passed as the listener for the list, the connect button and the refresh task; it is only set
	 * in onCreateView, so those wirings need onCreateView to have run first.
	 */
	private SoftReference<MASelectLinkedinColleaguesListScreen> screenRef;
	private ListView colleaguesListView;
	private MASelectColleagueListAdapter colleagueAdapter;
	private RelativeLayout rootLayout;
	private Bundle arguments;
	/**
	 * Points at the cache's LinkedIn list itself rather than at a private list, so reloads into
	 * the cache show up here.
	 */
	private Vector colleagueList;
	private SelectColleaguesScreen parentScreen;
	private SharedPreferences preferences;
	private boolean linkedinContactsEnabled;
	/**
	 * Created when the fragment is constructed; asyncTaskOnCompleted queues its UI work on it
	 * rather than running it inline.
	 */
	private Handler handler = new Handler();
	SwipeRefreshLayout swipeRefresh;
	public boolean isKeyPressed = false;
	 /**
	  * Filled from the arguments in onStart, then replaced by the host's selected ids in
	  * setColleaguesView.
	  */
	 private ArrayList<String> selectedUserIds;

	@Override
	public void onClick(View view) {
		// Flags the host as having performed an action before either branch runs, for any click.
		this.parentScreen.isActivityPerformed = true;
		if (view.getId() == R.id.connect_btn) {
			// When offline the connect click does nothing; otherwise the web view is started from
			// the host activity with request code 101, so the result reaches the host, not this
			// fragment.
			if (Utility.isNetworkAvailable(parentScreen)) {
				Intent intent = new Intent(parentScreen, LinkedinWebView.class);
				parentScreen.isActivityPerformed = true;
				parentScreen.startActivityForResult(intent, 101);
			}
		} else  {
			// Every other click is handled by the host screen.
			parentScreen.onClick(view);
		}
	}
	
	/**** Listview Item click event handler ***/
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		// The row's tag holds the adapter's ViewHolder; the checkbox's own tag holds the row's
		// data object, which keys mCheckBoxData.
		MASelectColleagueListAdapter.ViewHolder holder = (MASelectColleagueListAdapter.ViewHolder) view.getTag();
		CheckBox checkbox = holder.title;
		checkbox.toggle();
		// Stores the new state in the adapter's map so recycled rows redraw with it.
		colleagueAdapter.mCheckBoxData.put(checkbox.getTag(), checkbox.isChecked());
		colleagueAdapter.notifyDataSetChanged();

		Object dataObj = checkbox.getTag();

		if (dataObj instanceof EngageUser) {
			EngageUser engageUser = (EngageUser) dataObj;
			// tempSelection is toggled by whether the id is present, not by the checkbox state: an
			// id already present is removed, an absent one is added.
			if (MAColleaguesCache.getInstance().tempSelection.containsKey(engageUser.id) != true) {
				MAColleaguesCache.getInstance().tempSelection.put(engageUser.id, engageUser);
			} else if (MAColleaguesCache.getInstance().tempSelection.containsKey(engageUser.id)) {
				MAColleaguesCache.getInstance().tempSelection.remove(engageUser.id);
			}

			parentScreen.updateHeaderBarNameWithCount();
		}
	}
	
	/**
	 * Restores the temporary selection from the user ids passed in the arguments.
	 */
	@Override
	public void onStart(){
		
		Log.d(TAG, "onStart() - BEGIN");
		super.onStart();
		// The selection is restored only while the push service runs; otherwise tempSelection is
		// left as it was.
		if (PushService.isRunning) {
			if (arguments != null) {
				if (arguments != null) {
					selectedUserIds = arguments.getStringArrayList("user_id_list");
					// A missing or empty id list keeps the existing selection; a non-empty one
					// replaces it completely, skipping ids the cache does not know. Example: ids
					// [a, b] with only a cached leaves tempSelection holding just a.
					if (selectedUserIds != null && selectedUserIds != null && selectedUserIds.size() > 0) {
						MAColleaguesCache.getInstance().tempSelection.clear();

						for (int i = 0; i < selectedUserIds.size(); i++) {
							EngageUser user = MAColleaguesCache.getInstance().getColleague(selectedUserIds.get(i));
							if (user != null) {
								MAColleaguesCache.getInstance().tempSelection.put(selectedUserIds.get(i), user);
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
		linkedinContactsEnabled = preferences.getBoolean("linkedin_contacts_pref_key", false);
		if (linkedinContactsEnabled) {
			colleagueList = MAColleaguesCache.getInstance().linkedinContactsColleagueList;
			// An empty cached list triggers a database load into the same cache field, which is
			// then read again.
			if (colleagueList.isEmpty()) {
				Utility.loadLinkedInContactsFromDB(parentScreen);
				colleagueList = MAColleaguesCache.getInstance().linkedinContactsColleagueList;
			}
			Log.d(TAG, "buildSelectListView() - BEGIN");
			colleagueAdapter = new MASelectColleagueListAdapter(parentScreen, parentScreen,
					R.layout.ma_contact_item_layout, new int[] { R.id.checkbox_btn, R.id.contact_item_image,
							R.id.contact_name, R.id.contact_presence_imageView },
					colleagueList, parentScreen.getCurrentTabTag());
			colleaguesListView.setAdapter(colleagueAdapter);
			colleaguesListView.setVisibility(View.VISIBLE);
			Log.d(TAG, "buildSelectListView() - END");
			// The empty label replaces the list, overriding the visibility set just above.
			if (colleagueList.size() == 0) {
				rootLayout.findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
				colleaguesListView.setVisibility(View.GONE);
			} else {
				rootLayout.findViewById(R.id.empty_list_label).setVisibility(View.GONE);
				colleaguesListView.setVisibility(View.VISIBLE);
				 // Pre-checks each selected id by scanning the list for the first matching user,
				 // so the work grows with ids times contacts.
				 selectedUserIds = parentScreen.getSelectedColleagueIds();
				if (selectedUserIds != null && !selectedUserIds.isEmpty()) {
					if (selectedUserIds != null && selectedUserIds.size() > 0) {
						for (int i = 0; i < selectedUserIds.size(); i++) {
							String userId = selectedUserIds.get(i);
							int len = colleagueList.size();
							for (int j = 0; j < len; j++) {
								EngageUser user = (EngageUser) colleagueList.get(j);
								if (user != null && user.id.equals(userId)) {
									colleagueAdapter.mCheckBoxData.put(user, Boolean.TRUE);
									colleagueAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
				// Reapplies the host's filter text to the newly created adapter.
				refreshColleaguesView();
			}
			colleaguesListView.setOnItemClickListener(screenRef.get());
			rootLayout.findViewById(R.id.google_contacts_connect).setVisibility(View.GONE);
			
			AnalyticsUtility.sendScreenName("a_invite_coworkers_linkedin_tab");
		} else {
			// With the preference off, the shared connect panel is reused with LinkedIn text, and
			// its button routes to onClick.
			colleaguesListView.setVisibility(View.GONE);
			rootLayout.findViewById(R.id.google_contacts_connect).setVisibility(View.VISIBLE);
			((TextView) rootLayout.findViewById(R.id.info_txt)).setText(KUtility.INSTANCE.fromHtml(getString(R.string.str_linkedincontacts_connect)));
			((Button) rootLayout.findViewById(R.id.connect_btn)).setText(getString(R.string.str_connect_linkedin));
			rootLayout.findViewById(R.id.connect_btn).setOnClickListener(screenRef.get());
		}
		
		Log.d(TAG, "setColleaguesView() - END");
	}
	
	@Override
	public void asyncTaskOnCompleted() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A null list view means onCreateView has not run, and then nothing is updated.
				if (colleaguesListView != null) {
					swipeRefresh.setRefreshing(false);
					linkedinContactsEnabled = preferences.getBoolean("linkedin_contacts_pref_key", false);
					// If the preference is still off after the refresh, the host's filter box is
					// cleared.
					if(!linkedinContactsEnabled){
						if(parentScreen.filterEditText != null && parentScreen.filterEditText.length() != 0){
							parentScreen.filterEditText.setText("");
						}
					} else if (screenRef != null && UiUtility.isActivityAlive(parentScreen)) {
						try {
							showRefreshSuccessDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// When the list is non-empty, setColleaguesView already refilters it, so the
					// filter runs twice here.
					setColleaguesView();
					refreshColleaguesView();
				}
			}
		});
		
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		
		Log.d(TAG, "onCreate() BEGIN");
		screenRef = new SoftReference<>(this);
		// The cast requires the host activity to be a SelectColleaguesScreen.
		parentScreen = (SelectColleaguesScreen) getActivity();
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.ma_select_colleague_layout, null, false);
		colleaguesListView = (ListView) rootLayout.findViewById(R.id.colleagues_list);
		swipeRefresh = (SwipeRefreshLayout) rootLayout.findViewById(R.id.refreshLayout);
		swipeRefresh.setOnRefreshListener(this);
		// Captured here because onStart, which runs after onCreateView, reads it.
		arguments = getArguments();
		preferences = SettingPreferencesUtility.INSTANCE.get(parentScreen);
		Log.d(TAG, "onCreate() END");
		return rootLayout;
	}
	
	@Override
	public void onPause() {
		
		Log.d(TAG, "onPause() - BEGIN");
		super.onPause();
		if (colleaguesListView != null) {
			swipeRefresh.setRefreshing(false);
		}
		Log.d(TAG, "onPause() - END");
	}
	
	@Override
	public void onRefresh() {
		refreshLinkedinContacts();

	}

	/**
	 * Loads the screen UI (Listview) with data from cache while the push
	 * service is running.
	 */
	@Override
	public void onResume(){
		
		Log.d(TAG, "onResume() - BEGIN");
		super.onResume();
		if (PushService.isRunning) {
			setColleaguesView();
		}

		Log.d(TAG, "onResume() - END");
	}

	@Override
	public void onStop() {
		
		Log.d(TAG, "onStop() - BEGIN");
		super.onStop();
		if (colleaguesListView != null) {
			swipeRefresh.setRefreshing(false);
		}
		Log.d(TAG, "onStop() - END");
	}
	
	public void refreshColleaguesView() {

		// Filtering needs both the host's text and an adapter, and the adapter exists only after
		// the preference-on branch has run.
		if(parentScreen.filterText != null && colleagueAdapter != null){
			colleagueAdapter.getFilter().filter(parentScreen.filterText);
		}
	}
	
	public void refreshLinkedinContacts() {
		
		Log.d(TAG, "refreshLinkedinContacts() - BEGIN");
		RetreiveLinkedInContactsTask task = new RetreiveLinkedInContactsTask(parentScreen, false, false);
		// Completion comes back to asyncTaskOnCompleted on this fragment.
		task.setOnCompletionListener(screenRef.get());
		task.execute();
		Log.d(TAG, "refreshLinkedinContacts() - END");
	}
	protected void showRefreshSuccessDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(parentScreen);
		alertDialog.setMessage(getString(R.string.linkedin_refesh_success));
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setCancelable(true);
		AlertDialog dialog = alertDialog.create();
		dialog.setTitle(KUtility.INSTANCE.getAppName(getContext()));
		// The positive button is restyled after the themed show call.
		UiUtility.showThemeAlertDialog(dialog, requireContext(), KUtility.INSTANCE.getAppName(getContext()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.custom_selector);
	}
}
