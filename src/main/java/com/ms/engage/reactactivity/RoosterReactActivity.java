/*
 * Hosts a React Native screen named "RoosterApp" inside a native activity and connects it to
 * native header, drawer, dialogs and pickers. The screenType extra picks the layout, the header
 * actions and the initial props bundle, and a new event or reminder form opens as another instance
 * of this same activity with a different screenType. onCreate builds the ReactInstanceManager and
 * fills reactProps with session, theme, permission, team and filter data. It then starts the React
 * app at once, or waits until custom event settings arrive as request type 497 through
 * cacheModified and handleUI. Native choices (picked members or team, calendar filter,
 * more-options action) go back to JavaScript as local broadcasts with action "my-custom-event" and
 * a string in "my-extra-data". The chosen calendar filter is kept in shared preferences and
 * restored the next time the calendar opens.
 */
package com.ms.engage.reactactivity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomEventSettingItem;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectBaseActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.utils.ColorConfigureUtil;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.HeaderIconModel;
import com.ms.engage.utils.HeaderIconUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.oblador.vectoricons.VectorIconsPackage;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Each instance shows one screenType for its whole life. The base class supplies the shared
 * handler (mHandler), the menu drawer and the isActivityPerformed / isReactPageLoadedSuccessfully
 * flags used below.
 */
public class RoosterReactActivity extends ProjectBaseActivity implements DefaultHardwareBackBtnHandler, IUpdateFeedCountListener, OnHeaderItemClickListener, OnComposeActionTouch
{
	private final String logTag = "RoosterReactActivity";
	
	/**
	 * Built once in onCreate and started on this root view from onCreate, refreshHeaderActions or
	 * handleUI. onDestroy destroys the manager and unmounts the view 200 ms later.
	 */
	private ReactRootView reactRootView;
	private ReactInstanceManager reactInstanceManager;
	/**
	 * Passed as the initial state when the manager is built; after that onResume and onPause only
	 * record the state here.
	 */
	private LifecycleState lifecycleState = LifecycleState.BEFORE_RESUME;
	/**
	 * True only for the "calendar" screen; it picks "Calendar" rather than "Schedules" share
	 * actions for the compose menu.
	 */
	public boolean isCalendarModuleActivated = false;
	/**
	 * Shown with the React view hidden while custom event settings are being fetched;
	 * hideProgressBar reverses both.
	 */
	private ProgressBar progressBar;
	/**
	 * Weak self-reference used as the Context, listener and activity argument throughout; set
	 * first thing after super.onCreate.
	 */
	WeakReference<RoosterReactActivity> reactActivityRef;
	/**
	 * Copied from the launching intent; a null value becomes "" in onCreate so later
	 * equalsIgnoreCase calls never see null.
	 */
	String screenType;
	/**
	 * Filter codes saved under "calendar_filter" and sent to JavaScript in "filterMenu=" messages.
	 * Code 1 has no constant and is used for the special-dates label, and 9 (RESOURCE_RESERVATION
	 * + 1) is sent when resources are filtered by location.
	 */
	public static final int EVERYTHING				= 0;
	public static final int BIRTHDAY				= 2;
	public static final int REMINDER				= 3;
	public static final int EVENTS					= 4;
	public static final int ALLEVENTS				= 5;
	public static final int CUSTOMEVENTS			= 6;
	public static final int PROJECT_EVENT			= 7;
	public static final int RESOURCE_RESERVATION	= 8;
	/**
	 * Active filter code; restored from preferences only on the "calendar" screen and changed by
	 * the filter chooser or handleListFilterActions.
	 */
	private int calendarFilter = EVERYTHING;
	/**
	 * Set for "calendarproject"; the add button then skips the chooser dialog and opens event
	 * creation with the conversation id and name.
	 */
	boolean isConversationMode = false;
	/**
	 * Filled from intent extras in onCreate; convId is read only when extras exist and contain no
	 * FROM_NOTIFICATION key, otherwise it stays "".
	 */
	String convId = "", convName = "", agendaText = "";
	/**
	 * Set from the stored server version in onCreate; after onCreate at most one is true, because
	 * a true isServerVersion1300 clears isServerVersion1292.
	 */
	boolean isServerVersion1292 = false, isServerVersion1300 = false;
	/**
	 * Wrapper around the toolbar with id headerBar; every header title and action button goes
	 * through it.
	 */
	public MAToolBar headerBar;
	/**
	 * Forwarded unchanged to JavaScript as the "fromEventDetailsScreen" prop.
	 */
	boolean fromEventDetails = false;
	/**
	 * Set once the settings request is actually sent, so onServiceStartCompleted does not send a
	 * second one.
	 */
	boolean isSettingsRequested = false;
	/**
	 * False until setEventDetailsFlag runs; while false the more-action button returns without
	 * showing a menu.
	 */
	boolean isEventDetailsLoaded = false;
	
	/**
	 * Permission flags reported through setEventDetailsFlag; onClick reads them to build the
	 * more-options menu for the shown event.
	 */
	boolean canEditEventDetails;
	boolean canCancelEvent;
	boolean canRsvp;
	boolean canJoin;
	boolean canSendJoinRequest;
	boolean isJoinRequestSent;
	String rsvpStatusText = "";
	/**
	 * Forwarded as the "location_id" prop only on the "locationcalendar" screen.
	 */
	String locationId = "";
	/**
	 * Comma-separated custom filter list, restored from preferences only when the saved filter is
	 * CUSTOMEVENTS.
	 */
	String customFilter = "";
	/**
	 * Team ids for the PROJECT_EVENT filter; saved as a JSON array under
	 * "calendar_team_filter_selected" and passed back to the filter chooser.
	 */
	ArrayList<String> teamFilterIds=new ArrayList<>();
	/**
	 * Initial props for the React app; JavaScript reads them when startReactApplication runs, so
	 * anything added later (customEventArray) must be put in before that call.
	 */
	Bundle reactProps;
	/**
	 * Read from the "calendar_mode" extra with default 0 and passed on as a prop of the same name.
	 */
	int calendarMode = 0;
	
	/**
	 * Reminder extras passed straight through to JavaScript under the same key names.
	 */
	String reminderEventId = "";
	String reminderTitle = "";
	String reminderId = "";
	/**
	 * Reminder permissions from setEventDetailsFlag; either one adds its entry to the more-options
	 * menu.
	 */
	boolean canSetReminder;
	boolean canEditReminder;
	/**
	 * Event fields used to fill the system calendar insert screen; the begin and end strings are
	 * parsed with Long.parseLong there.
	 */
	String eventTitle = "";
	String eventLocation = "";
	String eventDescription = "";
	String eventBeginTime = "";
	String eventEndTime = "";
	boolean canRsvpOnBehalfOf;
	/**
	 * Popup shown from the more-action button; MoreOptionsClickListener dismisses it when an entry
	 * is chosen.
	 */
	private PopupWindow moreOptionsPopup2;
	/**
	 * Event id from the "eventID" extra; sent as a prop and Base64-encoded into the Get link URL.
	 */
	String eventId = "";
	/**
	 * Feed id from setEventDetailsFlag; the comments entry opens only when it is non-null and
	 * non-empty.
	 */
	String feedId = "";
	
	/**
	 * Dialog offering create-event and set-reminder rows; the row handlers in onClick dismiss it
	 * before acting.
	 */
	Dialog addEventDialog;
	
	/**
	 * Ids for the RESOURCE_RESERVATION filter, holding resource ids when resourceFilterBy is 0 and
	 * location ids otherwise. The saved preferences use -1 for "none".
	 */
	ArrayList<String> resourceFilterIds=new ArrayList<>();
	int resourceFilterBy = 0;
	
	/**
	 * Hides the React view behind the spinner and, when the push service is running, asks for
	 * custom event settings. The reply comes back as request type 497 through cacheModified and
	 * handleUI, which fills the props and starts the app.
	 */
	private void requestCustomEventSettings()
	{
		progressBar.setVisibility(View.VISIBLE);
		reactRootView.setVisibility(View.INVISIBLE);
		
		// With the service not yet running nothing is sent and the spinner stays up;
		// onServiceStartCompleted calls this again while isSettingsRequested is still false.
		if(PushService.isRunning){
			isSettingsRequested=true;
			RequestUtility.sendCustomEventSettingsRequest(RoosterReactActivity.this,false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
		Log.d("ReactActivity", "ReactActivity - onActivityResult - Start::" + requestCode);
		
        // Forwarding comes before the code checks so JavaScript modules that started activities
        // themselves still receive their results.
        if (reactInstanceManager != null) {
            reactInstanceManager.onActivityResult(reactActivityRef.get(), requestCode, resultCode, intent);
        }
		
		// Request 70 is the colleague picker opened from cacheModified after request type 112.
		// Each picked id is looked up in the colleagues cache and sent as "id#:#name", so id "42"
		// becomes "42#:#" followed by that colleague's name.
		if (requestCode==70) {
			if (intent != null && intent.getExtras().getStringArrayList("data") != null) {
				final ArrayList<String> selectedIds = intent.getExtras().getStringArrayList("data");
				ArrayList<String> selectedMemberList=new ArrayList<>();
				for (String id:selectedIds) {
					EngageUser colleague =	MAColleaguesCache.getInstance().getColleague(id);
					selectedMemberList.add(colleague.id+"#:#"+colleague.name);
				}
				LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);
				Intent  eventIntent = new Intent("my-custom-event");
				eventIntent.putExtra("my-extra-data", "MemberData");
				eventIntent.putStringArrayListExtra("members",selectedMemberList);
				broadCastManager.sendBroadcast(eventIntent);
				
				// Clears the shared selection caches so the next picker starts with nothing
				// selected.
				Cache.selectionMap.clear();
				Cache.selectedComposeUsers.clear();
			}
		}else if(requestCode==71){
			if (intent != null && intent.getExtras().getStringArrayList("data") != null) {
				final ArrayList<String> selectedIds = intent.getExtras().getStringArrayList("data");
				// Only the first selected id is used; an empty list leaves strTeamId as "".
				String strTeamId="";
				
				if(selectedIds==null || selectedIds.isEmpty()){
					strTeamId="";
				}else
					strTeamId+=selectedIds.get(0);
				
				// A real team id is looked up in the teams cache. An unknown id sends nothing,
				// while "" or "-1" sends empty id and name so JavaScript clears the team.
				if(!strTeamId.isEmpty() && !strTeamId.equalsIgnoreCase("-1")){
					Project project = MATeamsCache.getInstance().getProject(strTeamId);
					
					if(project!=null){
						
						// The JSON object is built by string concatenation, e.g. id 7 with name
						// Design gives {"id":"7","name":"Design"}.
						String strProjectDetails="{\"id\":\""+project.id+"\",\"name\":\""+project.name+"\"}";
						
						LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);
						Intent  eventIntent = new Intent("my-custom-event");
						eventIntent.putExtra("my-extra-data", "SelectedTeamData");
						eventIntent.putExtra("selectedTeamDetails",strProjectDetails);
						broadCastManager.sendBroadcast(eventIntent);
					}
					
				}else{
					LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);
					Intent  eventIntent = new Intent("my-custom-event");
					eventIntent.putExtra("my-extra-data", "SelectedTeamData");
					eventIntent.putExtra("selectedTeamDetails","{\"id\":\"\",\"name\":\"\"}");
					broadCastManager.sendBroadcast(eventIntent);
				}
			}
		}else if(requestCode==72){
			// Request 72 maps members the same way as 70 but sends them as "searchfiltermembers"
			// and leaves the selection caches untouched.
			if (intent != null && intent.getExtras().getStringArrayList("data") != null) {
				final ArrayList<String> selectedIds = intent.getExtras().getStringArrayList("data");
				ArrayList<String> selectedMemberList=new ArrayList<>();
				for (String id:selectedIds) {
					EngageUser colleague =	MAColleaguesCache.getInstance().getColleague(id);
					selectedMemberList.add(colleague.id+"#:#"+colleague.name);
				}
				LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);
				Intent  eventIntent = new Intent("my-custom-event");
				eventIntent.putExtra("my-extra-data", "searchfiltermembers");
				eventIntent.putStringArrayListExtra("searchfiltermembersArray",selectedMemberList);
				broadCastManager.sendBroadcast(eventIntent);
			}
		}
		else if (resultCode == 100 || resultCode == 200) {
			isActivityPerformed = true;
			finish();
		}else if (resultCode == 101) {
			isActivityPerformed = true;
			finish();
		} else {
			if (requestCode == 8) {
				// Request 8 returns the chosen filter label plus optional team, resource and
				// location lists and the resource_filter_by value.
				if (intent != null && intent.getExtras()!=null && intent.getExtras().containsKey("SELECTED_EVENT_FILTER")) {
					String filterSelected = intent.getExtras().getString("SELECTED_EVENT_FILTER");
					ArrayList<String> teamList = intent.getExtras().getStringArrayList("team_list");
					ArrayList<String> resourceList = intent.getExtras().getStringArrayList("resources_list");
					ArrayList<String> locationList = intent.getExtras().getStringArrayList("location_list");
					// This local shadows the field of the same name; the field is updated only in
					// the resource and location branches below.
					int resourceFilterBy = intent.getExtras().getInt("resource_filter_by");
					
					if (filterSelected != "0") {
						int  selectedConsts = 0;
						boolean isCustomFiltered = false;
						String strFiltered = "";
						// A comma marks a custom-type list: a trailing comma is dropped ("3,5,"
						// becomes "3,5"), the list is saved, and the label is swapped for the
						// custom label so the mapping below yields CUSTOMEVENTS.
						if (filterSelected.contains(",")) {
							// Drop the trailing separator of the custom filter list
							if (filterSelected.endsWith(",")) {
								filterSelected = filterSelected.substring(0, filterSelected.length() - 1);
							}
							strFiltered = filterSelected;
							isCustomFiltered = true;
							SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get());
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("calendar_custom_filter_selected", strFiltered);
							filterSelected = getString(R.string.str_calendar_filter_custom);
							editor.apply();
						}
						// The label is matched against localized strings, ignoring case; a label
						// that matches none leaves the code at EVERYTHING (0).
						if (filterSelected.equalsIgnoreCase(getString(R.string.everything_str))) {
							selectedConsts = EVERYTHING;
						} else if (filterSelected.equalsIgnoreCase(getString(R.string.str_calendar_filter_specialDate))) {
							selectedConsts = 1;
						} else if (filterSelected.equalsIgnoreCase(getString(R.string.str_calendar_filter_birthday))) {
							selectedConsts = BIRTHDAY;
						} else if (filterSelected.equalsIgnoreCase(getString(R.string.str_calendar_filter_reminder))) {
							selectedConsts = REMINDER;
						} else if (filterSelected.equalsIgnoreCase(getString(R.string.str_calendar_filter_event))) {
							selectedConsts = EVENTS;
						} else if (filterSelected.equalsIgnoreCase(getString(R.string.str_calendar_filter_custom))) {
							selectedConsts = CUSTOMEVENTS;
						} else if (filterSelected.equalsIgnoreCase(getString(R.string.str_calendar_filter_allevent))) {
							selectedConsts = ALLEVENTS;
						} else if (filterSelected.equalsIgnoreCase(getString(R.string.str_my_team_events_only))) {
							selectedConsts = PROJECT_EVENT;
						} else if (filterSelected.equalsIgnoreCase(getString(R.string.str_resource_reservation_only))) {
							selectedConsts = RESOURCE_RESERVATION;
						}
						
						// Choosing team-only or resource-only with an empty list returns without
						// saving or broadcasting; a null list does not stop the flow.
						if(filterSelected.equalsIgnoreCase(getString(R.string.str_my_team_events_only)) && (teamList!=null && teamList.isEmpty())) return;
						if(filterSelected.equalsIgnoreCase(getString(R.string.str_resource_reservation_only)) && (resourceList!=null && resourceList.isEmpty())) return;
						if(filterSelected.equalsIgnoreCase(getString(R.string.str_resource_reservation_only)) && (locationList!=null && locationList.isEmpty())) return;
						
						// Saves and broadcasts when the code changed, when a custom list came
						// back, or when any list came back at all. That lets re-picking the same
						// filter with different ids still refresh the calendar.
						if (calendarFilter != selectedConsts || isCustomFiltered || teamList!=null || resourceList!=null || locationList!=null) {
							SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get());
							SharedPreferences.Editor editor = sharedPreferences.edit();
							calendarFilter = selectedConsts;
							editor.putInt("calendar_filter", calendarFilter);
							
							// The saved data of the other filter kinds is cleared so a later
							// launch does not restore a stale list for an inactive filter.
							if(calendarFilter!=CUSTOMEVENTS)
							{
								editor.putString("calendar_custom_filter_selected", "");
							}
							
							if(calendarFilter!=PROJECT_EVENT)
							{
								editor.putString("calendar_team_filter_selected", "");
							}

							if(calendarFilter!=RESOURCE_RESERVATION)
							{
								editor.putString("calendar_resources_filter_selected", "");
								editor.putInt("calendar_resources_filter_by", -1);
							}
							editor.apply();
							
							// Rebuilds the calendar header without restarting the React app.
							refreshHeaderActions(false);
							LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);
							Intent eventIntent = new Intent("my-custom-event");
							
							// Messages have the form "filterMenu=<code>#<ids>". A custom list
							// "3,5" gives "filterMenu=6#3,5", and team-only with teams a and b
							// gives "filterMenu=7#a,b".
							if(!strFiltered.isEmpty()){
								eventIntent.putExtra("my-extra-data", "filterMenu="+calendarFilter+"#"+strFiltered);
							}else{
								
								if(teamList!=null && !teamList.isEmpty() && filterSelected.equalsIgnoreCase(getString(R.string.str_my_team_events_only))){
									
									eventIntent.putExtra("my-extra-data", "filterMenu="+calendarFilter+"#"+TextUtils.join(",", teamList));
									
									// Uses the preferences fetched above; a new editor is taken
									// because the earlier one has already been applied.
									editor = sharedPreferences.edit();
									String json = Utility.gson.toJson(teamList);
									editor.putString("calendar_team_filter_selected", json);
									editor.apply();
									
									teamFilterIds=teamList;
								}else if(resourceList!=null && !resourceList.isEmpty() && filterSelected.equalsIgnoreCase(getString(R.string.str_resource_reservation_only))) {
									eventIntent.putExtra("my-extra-data", "filterMenu="+RESOURCE_RESERVATION+"#"+TextUtils.join(",", resourceList));
									eventIntent.putExtra("filterType", getString(R.string.str_resource).toLowerCase());
									
									editor = sharedPreferences.edit();
									String json = Utility.gson.toJson(resourceList);
									editor.putString("calendar_resources_filter_selected", json);
									editor.putInt("calendar_resources_filter_by", resourceFilterBy);
									editor.apply();
									
									resourceFilterIds=resourceList;
									this.resourceFilterBy = resourceFilterBy;
								}else if(locationList!=null && !locationList.isEmpty() && filterSelected.equalsIgnoreCase(getString(R.string.str_resource_reservation_only))){
									// Location ids are sent with code 9 and are stored under the
									// same key as resources. Only the saved resource_filter_by
									// value tells the two apart when onCreate restores them.
									eventIntent.putExtra("my-extra-data", "filterMenu="+(RESOURCE_RESERVATION+1)+"#"+TextUtils.join(",", locationList));
									eventIntent.putExtra("filterType", getString(R.string.location_str).toLowerCase());
									
									editor = sharedPreferences.edit();
									String json = Utility.gson.toJson(locationList);
									editor.putString("calendar_resources_filter_selected", json);
									editor.putInt("calendar_resources_filter_by", resourceFilterBy);
									editor.apply();
									
									resourceFilterIds=locationList;
									this.resourceFilterBy = resourceFilterBy;
								}else
									eventIntent.putExtra("my-extra-data", "filterMenu=" + calendarFilter);
								
							}
							broadCastManager.sendBroadcast(eventIntent);
							return;
						}
					}
				}
				// Filter results never reach the base class, even when nothing was changed.
				return;
				
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}
	
	@Override
	public void onClick( View paramView )
	{
		Log.d(logTag, "onClick() :: BEGIN ");
		if( paramView.getId() == R.id.image_action_btn )
		{
			int conImageTag = (int) paramView.getTag();
			// Outside conversation mode a chooser dialog offers event or reminder; in conversation
			// mode the add button goes straight to event creation once the page has loaded.
			if( conImageTag == R.drawable.action_add) {
				if(!isConversationMode)
				{
					addEventDialog = new Dialog(reactActivityRef.get());
					addEventDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					addEventDialog.setContentView(R.layout.calendar_add_dialog_layout);
					addEventDialog.getWindow()
					.setBackgroundDrawableResource(
							android.R.color.transparent);
					addEventDialog.setCanceledOnTouchOutside(true);
					addEventDialog.setOnDismissListener(new DialogDismissListener(RoosterReactActivity.this));
					addEventDialog.findViewById(R.id.create_event_layout).setOnClickListener(reactActivityRef.get());
					addEventDialog.findViewById(R.id.set_reminder_layout).setOnClickListener(reactActivityRef.get());
					
					// On the newer server flags the dialog's two options stay disabled until the
					// React page reports a successful load.
					if(isServerVersion1292 || isServerVersion1300){
						addEventDialog.findViewById(R.id.create_event_txt).setEnabled(isReactPageLoadedSuccessfully);
						addEventDialog.findViewById(R.id.create_reminder_txt).setEnabled(isReactPageLoadedSuccessfully);
					}
					addEventDialog.show();
				}else{
					if(!isReactPageLoadedSuccessfully) return;
					openCreateEvent();
				}
			}
			else if( conImageTag == R.drawable.main_menu_logo) {
				toggleDrawerLayoutNew();
			}
			else if( conImageTag == R.drawable.feed_filter)
			{
				// Opens the filter chooser with request code 8, handled in onActivityResult. The
				// active filter's label and, for team or resource filters, the current list are
				// passed so the chooser can show them.
				Intent i = new Intent(reactActivityRef.get(), EventFilterChooserView.class);
				
				int calendarFilter = this.calendarFilter;
				// Inverse of the mapping in onActivityResult; ALLEVENTS and any other unmatched
				// code fall through to the all-events label.
				String strVal = calendarFilter == EVERYTHING ? getString(R.string.everything_str) :
						calendarFilter == 1 ? getString(R.string.str_calendar_filter_specialDate) :
								calendarFilter == BIRTHDAY ? getString(R.string.str_calendar_filter_birthday) :
										calendarFilter == REMINDER ? getString(R.string.str_calendar_filter_reminder) :
												calendarFilter == EVENTS ? getString(R.string.str_calendar_filter_event) :
														calendarFilter == CUSTOMEVENTS ? getString(R.string.str_calendar_filter_custom) :
																calendarFilter == PROJECT_EVENT ? getString(R.string.str_my_team_events_only) :
																		calendarFilter == RESOURCE_RESERVATION ? getString(R.string.str_resource_reservation_only) :getString(R.string.str_calendar_filter_allevent);

				i.putExtra(Constants.SELECTED_LOCATION, strVal);

				if(calendarFilter==PROJECT_EVENT){
					i.putExtra("team_list", teamFilterIds);
				}else if(calendarFilter==RESOURCE_RESERVATION){
					i.putExtra("resources_list", resourceFilterIds);
					i.putExtra("resources_filter_by", resourceFilterBy);
				}
				isActivityPerformed = true;
				startActivityForResult(i,8);
			}else if( conImageTag == R.drawable.more_action && isReactPageLoadedSuccessfully)
			{
				isActivityPerformed = true;
				if(!isEventDetailsLoaded) return;
				
				// Menu order is one participation entry (RSVP, send join request, join, or request
				// sent, whichever applies first), then on-behalf RSVP, add to calendar, edit, set
				// reminder, edit reminder, cancel and get link. Add to calendar and get link are
				// always present.
				ArrayList<Integer> options = new ArrayList<>();
				
				if(canRsvp){
					// The RSVP label depends on the status text: when it equals the localized
					// "RSVP now" string that entry is shown, otherwise the change-RSVP entry.
					if(rsvpStatusText.equalsIgnoreCase(getString(R.string.str_rsvp_now)))
						options.add(R.string.str_rsvp_now);
					else
						options.add(R.string.str_change_rsvp);
				}else if(canSendJoinRequest)
					options.add(R.string.str_event_send_join_request);
				else if(canJoin){
					options.add(R.string.str_join);
				}
				else if(isJoinRequestSent){
					options.add(R.string.str_join_request_sent);
				}
				
				if(canRsvpOnBehalfOf)
					options.add(R.string.str_rsvp_onbehalf_of);

				options.add(R.string.str_add_to_calendar);

				if(canEditEventDetails)
					options.add(R.string.str_edit_event_details);

				if(canSetReminder)
					options.add(R.string.str_set_reminder);

				if(canEditReminder)
					options.add(R.string.str_edit_reminder);

				if(canCancelEvent)
					options.add(R.string.str_cancel_event);

				options.add(R.string.str_get_link);


				// The popup utility takes an int array, so the label ids are copied across in
				// order.
				int[] menuValues = new int[options.size()];
				for(int i = 0; i < options.size(); i++)
				{
					menuValues[i] = options.get(i);
				}

				moreOptionsPopup2 = UiUtility.showMoreOptionsAsPopup(menuValues, reactActivityRef.get(), new MoreOptionsClickListener(),"Share an Update Share");

				View v = findViewById(R.id.image_action_btn);
				// Anchored at the top-right of the window, pushed down by half the header height
				// plus the arrow padding so it sits under the header button.
				moreOptionsPopup2.showAtLocation(v, Gravity.TOP|Gravity.RIGHT,(int) getResources().getDimension(R.dimen.arrow_padding),
						(int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
			}
		}
		
		else if(paramView.getId() == R.id.create_event_layout){
			Log.d(logTag, "onClick() :: create_event_layout ");
			// Ignored until the React page has loaded; the dialog is dismissed before the new
			// screen opens.
			if(!isReactPageLoadedSuccessfully) return;
			
			if(addEventDialog!=null)
				addEventDialog.dismiss();
			openCreateEvent();
		}else if(paramView.getId() == R.id.set_reminder_layout){
			Log.d(logTag, "onClick() :: set_reminder_layout ");
			if(!isReactPageLoadedSuccessfully) return;
			
			if(addEventDialog!=null)
				addEventDialog.dismiss();
			isActivityPerformed = true;
			// Set reminder opens a new instance of this activity with screenType "setreminder" and
			// an empty event id; the compose button is hidden first.
			Intent intent = new Intent(reactActivityRef.get(), RoosterReactActivity.class);
			intent.putExtra("eventID", "");
			intent.putExtra("screenType", "setreminder");
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
			startActivity(intent);
		}
		else {
			super.onClick(paramView);
		}
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		Log.d("ReactActivity", "ReactActivity - onCreate - Start");
		super.onCreate(savedInstanceState);
		// Nearly every call below goes through reactActivityRef, so it must be set right after
		// super.onCreate.
		reactActivityRef = new WeakReference<>(this);
		isConversationMode = false;
		
		Intent intent = getIntent();
		screenType = intent.getStringExtra("screenType");
		eventId = intent.getStringExtra("eventID");
		
		String organizerName = intent.getStringExtra("OrganizerName");
		
		// convId is taken only when extras exist and there is no FROM_NOTIFICATION key; otherwise
		// it keeps its "" default.
		if(intent.getExtras()!=null){
			if(!intent.getExtras().containsKey("FROM_NOTIFICATION"))
					convId = intent.getStringExtra("conv_id");
		}
		
		locationId = intent.getStringExtra("location_id");
		
			convName = intent.getStringExtra("conv_name");
		
			agendaText = intent.getStringExtra("agendaText");

			reminderEventId = intent.getStringExtra("reminder_eventID");
			reminderTitle = intent.getStringExtra("reminder_Title");
			reminderId = intent.getStringExtra("reminder_ID");

		calendarMode = intent.getIntExtra("calendar_mode",0);
		
			fromEventDetails = intent.getBooleanExtra("fromEventDetailsScreen",false);
		
		// A missing screenType becomes "". The "search" screen drops the window title, which
		// Android requires before any content view is set a few lines below.
		if(screenType == null)
			screenType = "";

		else if(screenType.equalsIgnoreCase("search")){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		readIntent();

		// Top-level screens get the menu drawer layout, a conversation calendar gets the project
		// drawer, and all other screens use the plain layout.
		if(fromCustomLanding || screenType.equalsIgnoreCase("rooster") || screenType.equalsIgnoreCase("calendar") || screenType.equalsIgnoreCase("search") || screenType.equalsIgnoreCase("locationcalendar") )
		{
			super.setMenuDrawer(R.layout.roosterview_layout);

			// Runs the base class session-login handler one second after creation, only on these
			// top-level screens.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handleOktaSessionLogin(PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get()), 0);
				}
			}, 1000);
		}
		else if(convId != null && !convId.isEmpty())
			setProjectMenuDrawer(R.layout.roosterview_layout_navigation, true);
		else
			setContentView(R.layout.roosterview_layout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
		this.headerBar = new MAToolBar(reactActivityRef.get(), toolbar);
		// When hosted inside a parent activity the support action bar is hidden.
		if(getParent() != null && getSupportActionBar() != null)
			getSupportActionBar().hide();

		progressBar = findViewById(R.id.progress_bar);

		SharedPreferences sharedPreferencesSplashScreen = PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get());
		// The stored server version (default "0.0") is compared with "12.92" and "12.94"; a result
		// above -1 sets the matching flag, and a version reaching "12.94" leaves only
		// isServerVersion1300 true.
		String prevVersion = sharedPreferencesSplashScreen.getString("mangoapps_current_version", "0.0");
		
		isServerVersion1292 = Utility.compareVersion(prevVersion, "12.92") > -1;
		this.isServerVersion1300 = Utility.compareVersion(prevVersion, "12.94") > -1;
		
		if(this.isServerVersion1300)
			isServerVersion1292 = false;
		
		// The page counts as already loaded except on "calendar" and "calendarproject" under the
		// newer server flags; there the add and more actions wait for JavaScript to report the
		// load.
		if(!screenType.equalsIgnoreCase("calendar") && !screenType.equalsIgnoreCase("calendarproject"))
			isReactPageLoadedSuccessfully = true;
		
		if(!isServerVersion1292 && !this.isServerVersion1300)
			isReactPageLoadedSuccessfully = true;
		
		reactRootView = findViewById(R.id.react_rooster_rootview);
		
		// Loads the bundled "index.android.bundle" asset with developer support off, registering
		// the core package, the app's RoosterReactPackage and the orientation and vector-icon
		// packages.
		reactInstanceManager = ReactInstanceManager.builder()
																							  .setApplication(getApplication())
																							  .setBundleAssetName("index.android.bundle")
																							  .setJSMainModulePath("index")
																							  .addPackage(new MainReactPackage())
																							  .addPackage(new RoosterReactPackage())
																							  .addPackage(new OrientationPackage())
																							  .addPackage(new VectorIconsPackage())
																							  .setUseDeveloperSupport(false)
																							  .setInitialLifecycleState(lifecycleState)
																							  .build();
		
		// Each key here is read by name on the JavaScript side, so renaming one breaks that side
		// silently.
		reactProps = new Bundle();
		
		reactProps.putString("mangocookie",Utility.getCookie());
		reactProps.putString("mangouserID",Engage.felixId);
		reactProps.putString("mangodomainURL","https://"+Engage.domain+"."+Engage.url);
		reactProps.putString("screenType",screenType);
		reactProps.putString("localeinfo", Utility.getSupportedLocale(reactActivityRef.get()));
		
		// Colors are sent as six uppercase hex digits without alpha: masking with 0xFFFFFF drops
		// the alpha byte, so 0xFF1A73E8 becomes "1A73E8".
		if(getResources().getBoolean(R.bool.isStphApp))
			reactProps.putString("mangodomainthemeColor",String.format("%06X", (0xFFFFFF & ContextCompat.getColor(reactActivityRef.get(), R.color.tab_indicator_color))));
		else
			reactProps.putString("mangodomainthemeColor",String.format("%06X", (0xFFFFFF & ContextCompat.getColor(reactActivityRef.get(), R.color.theme_color))));
		
		reactProps.putString("dateformat", Engage.orignalDateFormat);
		reactProps.putString("timeformat", Engage.orignalTimeFormat);
		reactProps.putString("timeZone", Engage.timeZone);
		reactProps.putString("eventID", eventId);
		reactProps.putBoolean("isAdmin", Utility.isDomainAdmin(reactActivityRef.get()));
		reactProps.putString("OrganizerName", organizerName);
		
		reactProps.putString("conv_id", convId);
		reactProps.putString("conv_name", convName);
		reactProps.putString("agendaText", agendaText);
		reactProps.putBoolean("canCreatePrivateEvent", Engage.canCreatePrivateEvent);
		reactProps.putBoolean("canCreatePublicEvent", Engage.canCreatePublicEvent);
		reactProps.putBoolean("canInviteOONUsersToEvent", Engage.canInviteOONUsersToEvent);
		reactProps.putString("headerbarcolor", String.format("%06X", (0xFFFFFF & ContextCompat.getColor(reactActivityRef.get(), R.color.theme_color_dark))));
		
		reactProps.putString("header_bar_title_txt_color",String.format("%06X", (0xFFFFFF & ContextCompat.getColor(reactActivityRef.get(), R.color.selected_tab_text_color))));
		reactProps.putString("header_bar_title_txt_nonselected_color",String.format("%06X", (0xFFFFFF & ContextCompat.getColor(reactActivityRef.get(), R.color.default_tab_text_color))));
		reactProps.putString("header_bar_tab_indicator_color",String.format("%06X", (0xFFFFFF & ContextCompat.getColor(reactActivityRef.get(), R.color.tab_indicator_color))));
		
		// The two server version flags computed above go to JavaScript under these key names.
		reactProps.putBoolean("isLatestServer_12_12", isServerVersion1292);
		reactProps.putBoolean("isLatestServer_13_00", this.isServerVersion1300);
		reactProps.putBoolean("fromEventDetailsScreen", fromEventDetails);
		reactProps.putString("reminder_eventID", reminderEventId);
		reactProps.putString("reminder_Title", reminderTitle);
		reactProps.putString("reminder_ID", reminderId);
		
		reactProps.putString("fontAwesomeIconStyle", ConfigurationCache.fontAwesomeIconStyle+"");
		reactProps.putBoolean("photoStyleSquare", Utility.getPhotoShape(reactActivityRef.get()) == 1);
		reactProps.putString("brandingColorArray",ColorConfigureUtil.INSTANCE.getPalettesColor(reactActivityRef.get()));
		reactProps.putBoolean("isResourceReservationEnabled",ConfigurationCache.enableResourceReservation);
		reactProps.putBoolean("isDarkMode",KUtility.INSTANCE.isDarkModeOn(reactActivityRef.get()));
		reactProps.putInt("calendar_mode", this.calendarMode);

		Log.d(logTag, "MAColleaguesCache.master>>>>>>>>>"+MAColleaguesCache.master.size());
		
		// Only teams with calendars enabled are sent, each as "name#:#id#:#creatorID", e.g.
		// "Design#:#7#:#12".
		ArrayList<String> dataArray = new ArrayList<>();
		for(Map.Entry<String,Project> entry : MATeamsCache.master.entrySet()){
			Project project = entry.getValue();
			
			if(project!=null && project.isCalendarEnabled){
				Log.d(logTag, "MAColleaguesCache.project.getName()>>>>>>>>>"+project.getName());
				dataArray.add(project.getName()+"#:#"+project.id+"#:#"+project.creatorID);
			}
		}

		// Copies the app session cookie into the WebView cookie store for the domain so web
		// requests made through that store carry the same session.
		if(Utility.getCookie() != null)
		{
			CookieSyncManager.createInstance(reactActivityRef.get()).startSync();
			CookieManager sessionCookieManager = CookieManager.getInstance();
			sessionCookieManager.setAcceptCookie(true);

			String session =Utility.getCookie();

			if((session != null))
			{
				// Old session cookies are removed first. The cookie is then set twice, once with a
				// Domain attribute on the base URL and once on the root path.
				sessionCookieManager.removeSessionCookie();
				sessionCookieManager.setCookie("https://" + Engage.domain + "."+ Engage.url,session + " ; Domain=" + Engage.url);
				sessionCookieManager.setCookie("https://" + Engage.domain + "."+ Engage.url+"/", session);
				CookieSyncManager.getInstance().sync();
				Log.d(logTag,"session cookie set");
			}
		}
		String[] arrayBtnDat =  	dataArray.toArray(new String[dataArray.size()]);
		reactProps.putStringArray("teams", arrayBtnDat);
		reactProps.putString("profilephotoshape", ""+Utility.getPhotoShape(reactActivityRef.get()));
		
		// Work schedules header: title, then chat and notification icons. With fewer than three
		// header items and search turned on, the overflow list is shown.
		if(screenType.equalsIgnoreCase("rooster")){
			isCalendarModuleActivated = false;
			headerBar.setActivityName(ConfigurationCache.WorkSchedulesLabel, reactActivityRef.get(), false, false, true);
			
			boolean shouldAdd = headerBar.setWhatsNewIcon(reactActivityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
			
			if(shouldAdd)
				headerMenuItems.add("Chat");
			
			if(headerBar.showNotificationIcon(reactActivityRef.get()))
				headerMenuItems.add("NOTIFICATION");
			
			if(headerMenuItems.size() < 3 && ConfigurationCache.isSolrBaseSearch){
				showHeaderMoreDialog(true,false);
			}
		}else if(screenType.equalsIgnoreCase("calendar")){
			isCalendarModuleActivated = true;
			SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get());
			calendarFilter = preferences.getInt("calendar_filter", EVERYTHING);
			
			if(calendarFilter==CUSTOMEVENTS){
				customFilter = PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get()).getString("calendar_custom_filter_selected", "");
			}
			
			if(calendarFilter==PROJECT_EVENT){
				String teamList = PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get()).getString("calendar_team_filter_selected", "");
				
				if (!teamList.isEmpty()){
					Type listType = new TypeToken<ArrayList<String>>(){}.getType();
					teamFilterIds = Utility.gson.fromJson(teamList,listType);
				}
			}

			if(calendarFilter==RESOURCE_RESERVATION){
				String resourcesList = PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get()).getString("calendar_resources_filter_selected", "");
				resourceFilterBy = PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get()).getInt("calendar_resources_filter_by", -1);

				if (!resourcesList.isEmpty()){
					Type listType = new TypeToken<ArrayList<String>>(){}.getType();
					resourceFilterIds = Utility.gson.fromJson(resourcesList,listType);
				}
			}
			
			// Team-only with teams a and b gives "7#a,b"; with no saved list the plain code such
			// as "0" is sent.
			if(calendarFilter==PROJECT_EVENT && !teamFilterIds.isEmpty())
				reactProps.putString("currentfiltermenu", calendarFilter+"#"+TextUtils.join(",", teamFilterIds));
			else if(calendarFilter==RESOURCE_RESERVATION && !resourceFilterIds.isEmpty()) {
				// Resource filters send "8#" or "9#" by resourceFilterBy. When resource
				// reservation is turned off, the saved resource filter is reset to EVERYTHING and
				// its preferences cleared.
				if(ConfigurationCache.enableResourceReservation) {
					// 8 filters by resource, 9 by location
					reactProps.putString("currentfiltermenu", (resourceFilterBy == 0 ? "8#" : "9#") + TextUtils.join(",", resourceFilterIds));
					reactProps.putString("filterType", getString(resourceFilterBy == 0 ? R.string.str_resource : R.string.location_str).toLowerCase());
				}else{
					calendarFilter = EVERYTHING;
					SharedPreferences.Editor  editor = PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get()).edit();
					editor.putString("calendar_resources_filter_selected", "");
					editor.putInt("calendar_resources_filter_by", -1);
					editor.putInt("calendar_filter", calendarFilter);
					editor.apply();
					reactProps.putString("currentfiltermenu", calendarFilter + "");
				}
			}else if(!customFilter.isEmpty())
				reactProps.putString("currentfiltermenu", calendarFilter+"#"+customFilter);
			else
				reactProps.putString("currentfiltermenu", calendarFilter+"");
			
			// Passing true lets refreshHeaderActions start the React app itself when custom
			// settings are already cached on the newer server.
			refreshHeaderActions(true);
		}else if(screenType.equalsIgnoreCase("search")){
			isCalendarModuleActivated = false;
			headerBar.hide();
		}else if(screenType.trim().equalsIgnoreCase("eventedit")){
			// The edit form gets the custom settings only if they are already cached; no request
			// is sent for this screen.
			if(this.isServerVersion1300){
				putCustomEventSettings();
			}
			headerBar.setActivityName(getString(R.string.str_edit_event_details), reactActivityRef.get(),true);
		}else if(screenType.trim().equalsIgnoreCase("reminderedit") ||
				screenType.trim().equalsIgnoreCase("editreminderforevent")){
			headerBar.setActivityName(getString(R.string.str_edit_reminder_details), reactActivityRef.get(),true);
		}else if(screenType.trim().equalsIgnoreCase("setreminder")
					|| screenType.trim().equalsIgnoreCase("setreminderforevent")){
			headerBar.setActivityName(getString(R.string.str_set_reminder), reactActivityRef.get(),true);
		}else if(screenType.trim().equalsIgnoreCase("calendarproject")){
			headerBar.setActivityName(getString(R.string.str_calendar), reactActivityRef.get(),true);
			
			// Project calendar on the newer server: fetch settings if none are cached, which
			// defers the start to handleUI, otherwise start right away.
			if(this.isServerVersion1300){
				if(Cache.customEventSettings.size() == 0){
					requestCustomEventSettings();
				}else{
					hideProgressBar();
					if(screenType.equalsIgnoreCase("calendarproject")){
						putCustomEventSettings();
						reactRootView.startReactApplication(reactInstanceManager, "RoosterApp", reactProps);
					}
				}
			}
			
			// The cubes button is added only when there is no parent activity to host navigation.
			isConversationMode = true;
			if(getParent()==null){
				this.headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, reactActivityRef.get());
			}
			
		}else if(screenType.trim().equalsIgnoreCase("locationcalendar")){
			reactProps.putString("location_id", locationId);
			headerBar.setActivityName(getString(R.string.str_holidays), reactActivityRef.get(),true);
		}else{
			isEventDetailsLoaded = false;
			if(this.isServerVersion1300){
				if(this.isServerVersion1300){
					if(Cache.customEventSettings.size() == 0){
						requestCustomEventSettings();
					}else{
						hideProgressBar();
						if(screenType.equalsIgnoreCase("showeventdetails") || screenType.equalsIgnoreCase("createevent")){
							putCustomEventSettings();
							reactRootView.startReactApplication(reactInstanceManager, "RoosterApp", reactProps);
						}
					}
				}
				
				// The event details header gets the more-action button, whose menu waits for
				// setEventDetailsFlag.
				if(screenType.equalsIgnoreCase("showeventdetails")){
					headerBar.setActivityName(getString(R.string.str_event_details_header),reactActivityRef.get(),true);
					headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, reactActivityRef.get());
				}else if(screenType.equalsIgnoreCase("createevent")){
					headerBar.setActivityName(getString(R.string.str_plan_an_event),reactActivityRef.get(),true);
				}
			}else{
				if(screenType.trim().equalsIgnoreCase("createevent"))
					headerBar.setActivityName(getString(R.string.str_plan_an_event),reactActivityRef.get(),true);
				else
					headerBar.setActivityName(getString(R.string.str_event_details_header),reactActivityRef.get(),true);
			}
		}
		
		// On the newer server the four settings-dependent screens are started elsewhere, either in
		// the cached branches above or in handleUI after request 497; every other case starts
		// here.
		if(!this.isServerVersion1300 || (!screenType.equalsIgnoreCase("calendar") && !screenType.equalsIgnoreCase("calendarproject")
				 && !screenType.equalsIgnoreCase("showeventdetails") && !screenType.equalsIgnoreCase("createevent")))
			reactRootView.startReactApplication(reactInstanceManager, "RoosterApp", reactProps);
		
		// Pending-intent extras are acted on only for the calendar screen.
		if(getIntent().getExtras()!=null && screenType.equalsIgnoreCase("calendar"))
			openScreenFromPendingIntent(getIntent());
		
		// Sets the compose button's visibility and touch handler for this screenType.
		updateUniversalComposeOptions();
	}
	
	/**
	 * Names of header actions added so far; their count decides when the overflow menu is added.
	 */
	ArrayList<String> headerMenuItems = new ArrayList<>();
	
	/**
	 * Builds the overflow menu when exactly two header items exist or when islist forces it,
	 * otherwise returns false. In calendar mode the calendar label and "event" group type are
	 * used. Returns whatever showMoreDialog reports about adding the icon.
	 */
	private boolean showHeaderMoreDialog(boolean islist, boolean isCalendarMode)
	{
		if(headerMenuItems.size() == 2 || islist){
			ArrayList<HeaderIconModel> list = new ArrayList<>();
			String ConversationType = isCalendarMode ? ConfigurationCache.CalendarLabel : "";
			String GroupType = isCalendarMode ? "event" : "";
			
			HeaderIconUtility.INSTANCE.addUniversalMenuItems(headerMenuItems, list, ConversationType, GroupType,reactActivityRef.get());
			return HeaderIconUtility.INSTANCE.showMoreDialog(list, headerBar, reactActivityRef.get());
		}else{
			return false;
		}
	}
	
	/**
	 * Hides the spinner and turns cached custom event settings into the "customEventArray" prop,
	 * one "id#:#name#:#category#:#privacy#:#hash#:#dayflag#:#info" string each. It must run before
	 * startReactApplication, and an empty cache leaves the prop as it was.
	 */
	private void putCustomEventSettings(){
		hideProgressBar();
		
		if(Cache.customEventSettings.size() > 0){
			ArrayList<String> customEventArray = new ArrayList<>();
			CustomEventSettingItem item;
			for(int i = 0; i < Cache.customEventSettings.size(); i++){
				item = Cache.customEventSettings.get(i);
				customEventArray.add(item.getID() + "#:#"+ item.getName() + "#:#"+ item.getEventCategory() + "#:#"+ item.getPrivacy() + "#:#"+ item.getEventDetailsHash() + "#:#"+ item.getDayBasedFlag() + "#:#"+item.getAdditionalInfo());
			}
			String[] arrayBtnDat =  customEventArray.toArray(new String[customEventArray.size()]);
			reactProps.putStringArray("customEventArray", arrayBtnDat);
		}
	}
	
	/**
	 * Rebuilds the calendar header from scratch: filter button, chat icon, then either the
	 * overflow icon or the notification icon, then the list overflow if fewer than three items
	 * remain and search is on. Only onCreate passes true, which may start the app; filter changes
	 * pass false and only rebuild the header.
	 */
	private void refreshHeaderActions(Boolean renewData){
		String title = ConfigurationCache.CalendarLabel;
		headerBar.removeAllActionViews();
		headerMenuItems.clear();
		headerBar.setActivityName(title, reactActivityRef.get(), false, false, true);
		headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, reactActivityRef.get());
		headerMenuItems.add("FILTER");
		
		boolean isChatAdded = headerBar.setWhatsNewIcon(reactActivityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
		
		if(isChatAdded)
			headerMenuItems.add("Chat");
		
		boolean isMoreIconAdded = showHeaderMoreDialog(false,true);
		
		// The notification icon is added only when the overflow icon was not.
		if(!isMoreIconAdded){
			if(headerBar.showNotificationIcon(reactActivityRef.get()))
				headerMenuItems.add("NOTIFICATION");
		}
		if(headerMenuItems.size() < 3 && ConfigurationCache.isSolrBaseSearch){
			showHeaderMoreDialog(true,true);
		}
		headerBar.getActionBtnTextByTag(R.drawable.feed_filter).setTextColor(ContextCompat.getColor(reactActivityRef.get(), Utility.getHeaderBarFilterColor(reactActivityRef.get())));
		
		// On the newer server a missing settings cache triggers a fetch, even after a filter
		// change.
		if(this.isServerVersion1300){
			if(Cache.customEventSettings.size() == 0){
				requestCustomEventSettings();
			}else{
				hideProgressBar();
				if(renewData && screenType.equalsIgnoreCase("calendar")){
					putCustomEventSettings();
					reactRootView.startReactApplication(reactInstanceManager, "RoosterApp", reactProps);
				}
			}
		}
	}
	
	/**
	 * Because && binds tighter than ||, creation is refused when in conversation mode with team
	 * event categories off, or in any mode when the event category check reports null. Otherwise a
	 * "createevent" instance opens, carrying the conversation id and name in conversation mode.
	 */
	private void openCreateEvent(){
		if(isConversationMode && !Utility.checkTeamEventCategoryIsEnabled() || Utility.checkEventCategoryIsNull()){
			String strMsg = getString(R.string.str_not_allowed_to_create_event);
			Utility.showHeaderToast(EngageApp.baseAppIntsance.get().getApplicationContext(), strMsg, Toast.LENGTH_LONG);
		}else{
			isActivityPerformed = true;
			Intent intent = new Intent(reactActivityRef.get(), RoosterReactActivity.class);
			intent.putExtra("eventID", "");
			intent.putExtra("screenType", "createevent");
			if (isConversationMode) {
				intent.putExtra("conv_id", convId);
				intent.putExtra("conv_name", convName);
			}
			startActivity(intent);
		}
	}
	
	@Override
	public void UIStale(int reqType) {
		
		super.UIStale(reqType);
		
		if (reqType == 135) {
			updateMenuDrawer(false);
		}
	}
	
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d("AdvancedTaskDetails", "cacheModified(): BEGIN");
		Log.d("AdvancedTaskDetails", "cacheModified response: " + transaction.mResponse.response);
		
		MResponse resp = super.cacheModified(transaction);
		int reqType = transaction.requestType;
		
		if (!resp.isHandled) {
			if (resp.isError) {
				
				String errMsg = resp.errorString;
				
				ProgressDialogHandler.dismiss(reactActivityRef.get(), "1");
				
				// An empty error string is not shown; a non-empty one is posted as message what
				// -1.
				if(!errMsg.isEmpty()){
					Message message = mHandler.obtainMessage(-1, 0, 0, errMsg);
					mHandler.sendMessage(message);
				}
				
				if (reqType == 107) {
					setResult(0);
					isActivityPerformed = true;
					finish();
				}
				
			} else if (reqType == 112) {
				ProgressDialogHandler.dismiss(reactActivityRef.get(),"1");

				isActivityPerformed = true;
				Intent in = new Intent(reactActivityRef.get(), AddCoworkerScreen.class);
				in.putExtra("action", 1);
				in.putExtra("list_type", 0);
				in.putExtra("list_title", getString(R.string.select_str) + " " + ConfigurationCache.ColleaguePluralName);

				// extraInfo is cast to a map; a non-empty ProjectId switches the picker to that
				// team's members (list_type 1) without footer or server search.
				String projectId = ((String) ((HashMap<String, Object>) transaction.extraInfo).get("ProjectId"));

				if (projectId != null && !projectId.isEmpty()) {
					in.putExtra("list_type", 1);
					in.putExtra("projectId", projectId);
					in.putExtra("isFooter", false);
					in.putExtra("canServerSearch", false);
				}
				// Started with request code 70 so onActivityResult broadcasts the picked members
				// as MemberData.
				reactActivityRef.get().startActivityForResult(in, 70);
			}
			else if(reqType == 497){
				// arg1 carries the request type, which handleUI checks for 497.
				Message message = mHandler.obtainMessage(2, reqType, 3,transaction.extraInfo);
				mHandler.sendMessage(message);
			}
		}
		
		Log.d("AdvancedTaskDetails", "cacheModified(): END");

		return resp;
	}
	
	@Override
	public void handleListFilterActions(int filterId) {
		Log.d("ReactActivity", "handleListFilterActions>>>>>>>>" + filterId);
		
		if (calendarFilter != filterId) {
			
			SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			calendarFilter = filterId;
			editor.putInt("calendar_filter", filterId);
			editor.apply();
			
			refreshHeaderActions(false);
			
			LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(this);
			Intent  intent = new Intent("my-custom-event");
			intent.putExtra("my-extra-data", "filterMenu="+calendarFilter);
			broadCastManager.sendBroadcast(intent);
		}
	}
	
	@Override
	public void handleListFilterActions(String msg) {
		Log.d("ReactActivity", "setFilterListActions 11>>>>>>>>"+msg);
	}
	
	@Override
	public void handleUI(Message msg) {
		if (msg.what == 2) {
			if(msg.arg1 == -133)
			{
				if (headerBar == null || !(screenType.equalsIgnoreCase("rooster") || screenType.equalsIgnoreCase("search")))
					return;
				headerBar.removeAllActionViews();
				
				headerBar.setWhatsNewIcon(reactActivityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
			}else if(msg.arg1 == 497){
				hideProgressBar();
				
				// These are the same four screens whose start onCreate deferred on the newer
				// server.
				if(screenType.equalsIgnoreCase("calendar") || screenType.equalsIgnoreCase("calendarproject")
						|| screenType.equalsIgnoreCase("showeventdetails") || screenType.equalsIgnoreCase("createevent")){
					putCustomEventSettings();
					
					// A repeated start raises AssertionError inside React, so it is caught and
					// only logged.
					try{
						reactRootView.startReactApplication(reactInstanceManager, "RoosterApp", reactProps);
					}catch (AssertionError e){
						Log.d(logTag, "AssertionError ---> startReactApplication");
					}
				}
				
			}else {
				super.handleUI(msg);
			}
		}else {
			super.handleUI(msg);
		}
	}
	
	@Override
	public void hideComposeBtn() {
		// Alpha 0 hides the button but keeps it laid out; visibility is unchanged.
		findViewById(R.id.compose_btn).setAlpha(0.0f);
	}
	
	public void hideProgressBar()
	{
		progressBar.setVisibility(View.GONE);
		reactRootView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void invokeDefaultOnBackPressed() {
		Log.d("ReactActivity", "ReactActivity - invokeDefaultOnBackPressed - Start");
		super.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		Log.d("ReactActivity", "ReactActivity - onBackPressed - Start");
		if (reactInstanceManager != null) {
			reactInstanceManager.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		handleOktaSessionLogin(PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get()), 0);


		try{
			Log.d("ReactActivity", "ReactActivity - onDestroy - Start");
			if (reactInstanceManager != null) {
				reactInstanceManager.destroy();
				
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					reactRootView.unmountReactApplication();
					reactRootView = null;
				}
			}, 200);
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(getParent()!=null){
				getParent().onKeyDown(keyCode, event);
			}
			
			if(mMenuDrawer!=null) {
				final int drawerState = mMenuDrawer.getDrawerState();
				
				// 8 and 4 are the open and opening drawer states
				if(drawerState != 8 && drawerState != 4)
				{
					SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(reactActivityRef.get());
					String landingPage = sharedPreferences.getString("domain_landing_page", "D");
					
					// The calendar screen with landing page "WORK_SCHEDULE" restores the saved
					// index, while the calendar screen with landing page "CALENDAR" does not.
					if((screenType.equalsIgnoreCase("rooster") && !landingPage.equalsIgnoreCase("WORK_SCHEDULE")) || (screenType.equalsIgnoreCase("calendar") && !landingPage.equalsIgnoreCase("CALENDAR")))
					{
						int lastIndex = sharedPreferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
						MenuDrawer.setSelectedIndex(lastIndex);
						Utility.setActiveScreenPosition(reactActivityRef.get(), lastIndex);
						isActivityPerformed = true;
					}
					reactInstanceManager.onBackPressed();
					return true;
				}else
				{
					mMenuDrawer.closeMenu();
					return true;
				}
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onMoreClick() {
		ArrayList<String> items = new ArrayList<>(Arrays.asList(Utility.getAppsRelatedShareActions(reactActivityRef.get(), isCalendarModuleActivated ? "Calendar" : "Schedules",true)));
		Utility.openComposeDialog(reactActivityRef.get(), items).show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (screenType != null  && (screenType.equalsIgnoreCase("rooster") || screenType.equalsIgnoreCase("calendar"))) {
			mMenuDrawer.toggleMenu();
		}
		else if (item.getItemId() == android.R.id.home) {
			isActivityPerformed = true;
			
			reactInstanceManager.onBackPressed();
			
			if(getParent()!=null){
				((ProjectDetailsView)getParent()).handleBackKey();
			}
			
			finish();
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("ReactActivity", "ReactActivity - onPause - Start");
		
		try{
			lifecycleState = LifecycleState.BEFORE_RESUME;
			
			if (reactInstanceManager != null)
				reactInstanceManager.onHostPause();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("ReactActivity", "ReactActivity - onResume - Start");
		lifecycleState = LifecycleState.RESUMED;
		if (reactInstanceManager != null)
			reactInstanceManager.onHostResume(reactActivityRef.get(), reactActivityRef.get());
	}
	
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		if(!isSettingsRequested){
			requestCustomEventSettings();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (PushService.isRunning)
		{
			registerFeedCountListener(reactActivityRef.get());
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (PushService.getPushService() != null)
			unRegisterFeedCountListener();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (v.getId() == R.id.compose_btn) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int startViewAnimation = ViewHelper.startViewAnimation(1.0f, 0.5f, v);
					if (startViewAnimation == R.id.compose_btn) {
						String[] array=Utility.getAppsRelatedShareActions(reactActivityRef.get(), !isCalendarModuleActivated && !screenType.trim().equalsIgnoreCase("calendarproject") ? "Schedules" : "Calendar", false);
						Utility.openComposeDialog(reactActivityRef.get(), new ArrayList<>(Arrays.asList(array))).show();
					}
					break;
				case MotionEvent.ACTION_DOWN:
					v.startAnimation(UiUtility.getAnimation(1.0f, 0.5f));
					break;
				case MotionEvent.ACTION_CANCEL:
					v.startAnimation(UiUtility.getAnimation(0.5f, 1.0f));
					break;
			}
		} else {
			super.onTouch(v, event);
		}
		return true;
	}
	
	/**
	 * Stores the event's permissions and fields for the more-options menu and marks details as
	 * loaded. When no action flag is true, the header buttons are removed on the UI thread, since
	 * the caller's thread is not known.
	 */
	public void setEventDetailsFlag(boolean canEditEventDetails, boolean canCancelEvent, boolean canRsvp, boolean canJoin, boolean canSendJoinRequest, boolean isJoinRequestSent, String rsvpStatusText,
									String feedId, boolean canSetReminder, boolean canEditReminder, String eventTitle, String eventLocation, String eventDescription, String eventBeginTime, String eventEndTime, boolean canRsvpOnBehalfOf) {
		this.canEditEventDetails = canEditEventDetails;
		this.canCancelEvent = canCancelEvent;
		this.canRsvp = canRsvp;
		this.canJoin = canJoin;
		this.canSendJoinRequest = canSendJoinRequest;
		this.isJoinRequestSent = isJoinRequestSent;
		this.rsvpStatusText = rsvpStatusText;
		this.feedId = feedId;
		this.canSetReminder = canSetReminder;
		this.canEditReminder = canEditReminder;
		this.eventTitle = eventTitle;
		this.eventLocation = eventLocation;
		this.eventDescription = eventDescription;
		this.eventBeginTime = eventBeginTime;
		this.eventEndTime = eventEndTime;
		this.canRsvpOnBehalfOf = canRsvpOnBehalfOf;

		if(!canEditEventDetails && !canCancelEvent && !canRsvp && !canJoin && !canSendJoinRequest && !isJoinRequestSent && !canSetReminder && !canRsvpOnBehalfOf && !canEditReminder){
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					headerBar.removeAllActionViews();
				}
			});
		}
		
		isEventDetailsLoaded = true;
	}
	
	@Override
	public void setFilterListActions(String msg) {
		Log.d("ReactActivity", "setFilterListActions>>>>>>>>"+msg);
	}
	
	@Override
	public void showComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(1.0f);
	}
	
	public void showToolBar(boolean show)
	{
		// Posts an AppBarExpander to the base handler so the app bar change runs on the handler's
		// thread.
		mHandler.post(new AppBarExpander(this, show));
	}
	
	@Override
	public void updateCounts()
	{
		Message message = mHandler.obtainMessage(2, -133, -133);
		mHandler.sendMessage(message);
	}
	
	@Override
	public void updateUniversalComposeOptions() {
		
		String[] array=Utility.getAppsRelatedShareActions(reactActivityRef.get(), !isCalendarModuleActivated && !screenType.trim().equalsIgnoreCase("calendarproject") ? "Schedules" : "Calendar", false);
		
		ArrayList<String> items = new ArrayList<>(Arrays.asList(array));
		
		if (screenType.equals("setreminder") || screenType.equals("eventedit") || screenType.equals("reminderedit") || screenType.equals("createevent") || screenType.equals("showeventdetails") || items.isEmpty()) {
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		}else{
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			Utility.setComposeBtnColor(reactActivityRef.get(), findViewById(R.id.compose_btn));
			findViewById(R.id.compose_btn).setOnTouchListener(reactActivityRef.get());
		}
	}
	
	@Override
	public void updateWhatsNewChats() {}
	
	/**
	 * Turns the chosen menu label into an action name broadcast as "EventActionSelected=<action>",
	 * e.g. the change-RSVP entry sends "EventActionSelected=RSVPNOW". View comments, add to
	 * calendar and get link are handled natively and broadcast nothing.
	 */
	private class MoreOptionsClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			String eventAction="";

			if(parent.getId() == R.id.more_option_list){
				// The row tag holds the label's string resource id, the same ids onClick put in
				// the menu.
				int item = (int) view.getTag();
				
				if(item == R.string.str_rsvp_now || item == R.string.str_change_rsvp){
					moreOptionsPopup2.dismiss();
					eventAction = "RSVPNOW";
				}else if(item == R.string.str_event_send_join_request){
					moreOptionsPopup2.dismiss();
					eventAction = "SendJoinRequest";
				}else if(item == R.string.str_rsvp_onbehalf_of){
					moreOptionsPopup2.dismiss();
					eventAction = "RSVPOnBehalfOf";
				}else if(item == R.string.str_join){
					moreOptionsPopup2.dismiss();
					eventAction = "Join";
				}else if(item == R.string.str_join_request_sent){
					moreOptionsPopup2.dismiss();
					eventAction = "JoinRequestSent";
				}else if(item == R.string.str_edit_event_details){
					moreOptionsPopup2.dismiss();
					eventAction = "EditEvent";
				}else if(item == R.string.str_edit_reminder || item == R.string.str_set_reminder){
					moreOptionsPopup2.dismiss();
					eventAction = "SetReminder";
				}else if(item == R.string.str_cancel_event){
					moreOptionsPopup2.dismiss();
					eventAction = "CancelEvent";
				}else if(item == R.string.str_view_comments){
					moreOptionsPopup2.dismiss();
					
					if(feedId!=null && feedId.length()>0){
						Intent intent = new Intent(reactActivityRef.get(), PostCommentListView.class);
						intent.putExtra("feedId", feedId);
						intent.putExtra("isPostRefreshed", true);
						reactActivityRef.get().isActivityPerformed = true;
						startActivity(intent);
					}
					return;
				}else if(item == R.string.str_add_to_calendar){
					moreOptionsPopup2.dismiss();
					
					// Opens the system calendar editor for a new event item, filled with the
					// stored title, location, description and begin and end times.
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setType("vnd.android.cursor.item/event");
					intent.putExtra("title", eventTitle);
					intent.putExtra("eventLocation", eventLocation);
					intent.putExtra("description", eventDescription);
					intent.putExtra("beginTime", Long.parseLong(eventBeginTime));
					intent.putExtra("endTime", Long.parseLong(eventEndTime));

					isActivityPerformed = true;
					startActivity(intent);
				}else if(item == R.string.str_get_link){
					moreOptionsPopup2.dismiss();
					// The event id is Base64-encoded without line breaks into the link path, so id
					// "123" gives ".../mlink/event/MTIz".
					String eventUrl =  "https://" + Engage.domain + "." + Engage.url + "/mlink/event/" + Base64.encodeToString(eventId.getBytes(), Base64.NO_WRAP);
					
					// The copied-to-clipboard message is shown only when copying succeeds.
					if(Utility.copytext(eventUrl, reactActivityRef.get())){
						Message message = mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard));
						mHandler.sendMessage(message);
					}
				}
			}
			
			// An empty action means the choice was handled natively, so nothing is broadcast.
			if(!eventAction.isEmpty()){
				LocalBroadcastManager broadCastManager = LocalBroadcastManager.getInstance(reactActivityRef.get());
				Intent  eventIntent = new Intent("my-custom-event");
				eventIntent.putExtra("my-extra-data", "EventActionSelected="+eventAction);
				broadCastManager.sendBroadcast(eventIntent);
			}
		}
	}
	
}
