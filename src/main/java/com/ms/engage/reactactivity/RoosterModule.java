/*
 * Exposes native Android actions to React Native JavaScript under the module name
 * RoosterViewController, and most of its @ReactMethods turn their JS arguments into an Intent that
 * starts a native screen, a link handler or a widget refresh job. Most methods expect a current
 * activity, which they cast to BaseActivity or RoosterReactActivity and use directly. Results flow
 * back to JS through a LocalBroadcastReceiver that is registered on the "my-custom-event" action
 * when the module is built and unregistered when the catalyst instance is destroyed. The receiver
 * converts broadcast extras into onListFetch, onActionReceived and onCalendarFilterChange device
 * events. The success callbacks, such as onEventSuccess, finish the current activity and then
 * broadcast a refresh message on that same action, so the receiver relays it to JS.
 */
package com.ms.engage.reactactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.reminderwidget.ReminderWidgetFetchJobIntentService;
import com.ms.engage.reminderwidget.WidgetProvider;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.SelectProjects;
import com.ms.engage.ui.SelfProfileView;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UrlUtils;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class RoosterModule extends ReactContextBaseJavaModule{
   /**
    * Kept from the constructor so the broadcast receiver can reach the JS event emitter.
    */
   private ReactContext mReactContext;
    /**
     * Passed as the "action" extra to SelectProjects when team selection is opened.
     */
    public static final int CALENDAR_ENABLED_PROJECTS=25;
    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    private ArrayList<EngageUser> selectedColleagues;

    /**
     * Created and registered in the constructor and unregistered in onCatalystInstanceDestroy, so
     * each module instance owns one receiver.
     */
    private LocalBroadcastReceiver mLocalBroadcastReceiver;
    private static int registerReceiver=0;
    /**
     * Registers the receiver at once, so broadcasts on "my-custom-event" reach JS for as long as
     * this module lives.
     */
    public RoosterModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext=reactContext;
        mLocalBroadcastReceiver = new LocalBroadcastReceiver();
        registerReceiver++;
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(mLocalBroadcastReceiver,

                new IntentFilter("my-custom-event"));

    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        LocalBroadcastManager.getInstance(mReactContext).unregisterReceiver(mLocalBroadcastReceiver);
    }

    /**
     * The name JavaScript uses to look this module up in NativeModules.
     */
    @Override
    public String getName() {
        return "RoosterViewController";
    }

    /**
     * Exports the Toast durations to JS as SHORT and LONG, so JS can pass them back as the
     * duration argument of show.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    /**
     * The link handler is tried first, and only if it reports that it did not handle the link is
     * the URL shown in the in-app web view. Nothing happens when no activity is current.
     */
    @ReactMethod
    public void showAttachmentPreviewController(String url)
    {
        if(getCurrentActivity() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(getCurrentActivity(), intent);
            if (!linkifyWithMangoApps.handleLinkifyText()) {
                linkifyWithMangoApps.showBaseWebView(url);
            }
        }
    }

    /**
     * Clears the shared Cache.selectedProjects first so that only this team is marked; for
     * example, teamID "7" leaves the map as {"7": ""}. The picker's result returns to the current
     * activity under request code 71.
     */
    @ReactMethod
    public void showTeamSelectionController(String teamID)
    {
        Log.d("ReactActivity", "RoosterModule- showTeamSelectionController :: " );
        Intent intent = new Intent(getReactApplicationContext(),SelectProjects.class);
        intent.putExtra("action", CALENDAR_ENABLED_PROJECTS);
        intent.putExtra("whichTeam", "TEAM");
        Cache.selectedProjects.clear();
        Cache.selectedProjects.put(teamID, "");
        ArrayList<String> selectedTeamList = new ArrayList<>();
        selectedTeamList.add(teamID);
        intent.putExtra("projectId",selectedTeamList);
        ((BaseActivity)getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().startActivityForResult(intent, 71);
        Log.d("ReactActivity", "RoosterModule - showTeamSelectionController() - end" );
    }

    /**
     * The screen is started from the application context, so the current activity only has its
     * flag set and is not the one that launches it.
     */
    @ReactMethod
    public void openTeamItem(String teamID)
    {
        Log.d("ReactActivity", "RoosterModule- openColleagueItem :: " );
        Intent intent;
        intent = new Intent(getReactApplicationContext(), ProjectDetailsView.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // started from the application's context, as the other screens here
        intent.putExtra("projectId",teamID);
        intent.putExtra("FROM_LINK", true);
        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getReactApplicationContext().startActivity(intent);
        Log.d("ReactActivity", "RoosterModule - openColleagueItem() - end" );

    }

    @ReactMethod
    public void openColleagueItem(String colleagueID)
    {
        Log.d("ReactActivity", "RoosterModule- openColleagueItem :: " );
        String colleagueUrl = "https://" +
                Engage.domain +
                "." +
                Engage.url +
                colleagueID;
        // Trimmed before parsing so that stray whitespace around the ID does not end up in the
        // URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(colleagueUrl.trim()));
        LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(getReactApplicationContext(), intent);
        linkifyWithMangoApps.handleLinkifyText();
        Log.d("ReactActivity", "RoosterModule - openColleagueItem() - end" );

    }

    /**
     * mailto links become an ACTION_SEND email intent with a decoded address, subject and body.
     * Any other URL goes to the link handler with the current activity, which must be a
     * RoosterReactActivity.
     */
    @ReactMethod
    public void openSearchItem(String url)
    {
        if (url.startsWith("mailto:")) {
            // address sits between "mailto:" and an optional query part
            String address = url.substring(url.indexOf(":") + 1, url.indexOf("?") != -1 ? url.indexOf("?") : url.length());
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{UrlUtils.urlDecode(address)});
            // Subject and body are read only when either word appears in the URL, and a missing
            // key gives an empty extra rather than null.
            if (url.contains("subject") || url.contains("body")) {
                HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                intent.putExtra(Intent.EXTRA_SUBJECT, queryMap.get("subject") != null ? UrlUtils.urlDecode(queryMap.get("subject")) : "");
                intent.putExtra(Intent.EXTRA_TEXT, queryMap.get("body") != null ? UrlUtils.urlDecode(queryMap.get("body")) : "");
            }
            ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
            getCurrentActivity().startActivity(intent);
        } else {
            Log.d("ReactActivity", "RoosterModule- openSearchItem :: " );
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            new LinkifyWithMangoApps((RoosterReactActivity) getCurrentActivity(), intent).handleLinkifyText();
        }
        Log.d("ReactActivity", "RoosterModule - openSearchItem() - end" );
    }

    @ReactMethod
    public void updateNotificationList()
    {

        Log.d("ReactActivity", "RoosterModule- updateNotificationList :: " );
        // The reminder widget is refreshed only while one is active, and the job service receives
        // the fetch flag as an extra.
        if(WidgetProvider.isWidgetActive(getReactApplicationContext())) {
            Intent intent = new Intent(getReactApplicationContext(), ReminderWidgetFetchJobIntentService.class);
            intent.putExtra("com.ms.engage.FETCH_CALENDAR_REMINDER_DATA", 1);
            ReminderWidgetFetchJobIntentService.enqueueWork(getReactApplicationContext(), intent);
        }

        Log.d("ReactActivity", "RoosterModule - updateNotificationList() - end" );

    }
    /**
     * Forwards scroll visibility from JS to the activity's toolbar; it is skipped when no activity
     * is current.
     */
    @ReactMethod
    public void didScrollView(boolean isScrollVisible)
    {
        if(getCurrentActivity() != null)
            ((RoosterReactActivity)getCurrentActivity()).showToolBar(isScrollVisible);
    }
    /**
     * Opens an existing conversation in the compose screen, marked as not new. It starts from the
     * application context with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
     * activity from a non-activity context.
     */
    @ReactMethod
    public void openChatItem(String convId)
    {
        Log.d("ReactActivity", "RoosterModule- openChatItem :: " +convId);


        Intent intent = new Intent(getReactApplicationContext(), MAComposeScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isNewConversation",false);
        intent.putExtra("conv_id", convId);
        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getReactApplicationContext().startActivity(intent);

        Log.d("ReactActivity", "RoosterModule - openChatItem() - end" );
    }
    /**
     * Finishes the current activity, returning to whatever screen lies beneath it.
     */
    @ReactMethod

    public void closetSearchActivity()
    {
        Log.d("ReactActivity", "RoosterModule- closetSearchActivity :: " );
        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getCurrentActivity().finish();
        Log.d("ReactActivity", "RoosterModule - closetSearchActivity - end" );

    }

    /**
     * Starts another RoosterReactActivity in which screenType selects the edit-reminder screen,
     * and it carries the event, title and reminder IDs.
     */
    @ReactMethod

    public void openEditReminderScreen(String EventID,String ReminderTitle,String ReminderID)
    {
        Intent intent = new Intent(getReactApplicationContext(), RoosterReactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("reminder_eventID", EventID);
        intent.putExtra("reminder_Title", ReminderTitle);
        intent.putExtra("reminder_ID", ReminderID);
        intent.putExtra("screenType", "editreminderforevent");
        intent.putExtra("fromEventDetailsScreen", true);
        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getReactApplicationContext().startActivity(intent);

    }

    /**
     * Follows openEditReminderScreen, but with screenType setreminderforevent and no reminder ID.
     */
    @ReactMethod

    public void openSetReminderScreen(String EventID,String ReminderTitle)
    {
        Intent intent = new Intent(getReactApplicationContext(), RoosterReactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("reminder_eventID", EventID);
        intent.putExtra("reminder_Title", ReminderTitle);

        intent.putExtra("screenType", "setreminderforevent");
        intent.putExtra("fromEventDetailsScreen", true);
        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getReactApplicationContext().startActivity(intent);

    }

    /**
     * Passes all sixteen arguments, in the same order, to the current activity, which must be a
     * RoosterReactActivity; that activity holds the event details menu flags and header data.
     */
    @ReactMethod

    public void setEventDetailsMoreMenuOptions(boolean showeditEventMenuOption,
                                               boolean showDeleteEventMenuOption,
                                               boolean showSetReminderMenuOption,
                                               boolean showeShareEventMenuOption,
                                               boolean showMarkFavouritesEventMenuOption,
                                               boolean showNotifyPeopleMenuOption, String title, String subtitle, boolean isOrganizer, boolean isRecurringEvent, String organizer_id_name, String start_date, String end_date, String location, String message, boolean isallday
    )
    {
        Log.d("ReactActivity", "RoosterModule- closetSearchActivity :: " );
        ((RoosterReactActivity)getCurrentActivity()).setEventDetailsFlag(showeditEventMenuOption,
                showDeleteEventMenuOption,
                showSetReminderMenuOption,
                showeShareEventMenuOption,
                showMarkFavouritesEventMenuOption,
                showNotifyPeopleMenuOption,title,subtitle,isOrganizer,isRecurringEvent,organizer_id_name,start_date,end_date,location, message,isallday);
        Log.d("ReactActivity", "RoosterModule - closetSearchActivity - end" );

    }
    @ReactMethod

    public void ShowEventDetailsScreen(String eventIds,String organizerName)
    {

        Intent intent = new Intent(getReactApplicationContext(), RoosterReactActivity.class);
        // setFlags(0) clears any flags. The screen is started from the current activity for
        // request code 100, so that activity receives the outcome.
        intent.setFlags(0);

        intent.putExtra("eventID", eventIds);
        intent.putExtra("screenType", "showeventdetails");
        intent.putExtra("OrganizerName",organizerName);

        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;

        ((BaseActivity) getCurrentActivity()).startActivityForResult(intent, 100);

    }
    @ReactMethod

    public void EditEventDetailsScreen(String eventIds,boolean fromEventDetailsScreen)
    {
        Intent intent = new Intent(getReactApplicationContext(), RoosterReactActivity.class);
        // Started for request code 101 from the current activity; onEventSuccess and
        // onEditEventSuccess can set result 101 on the finishing screen.
        intent.setFlags(0);

        intent.putExtra("eventID", eventIds);
        intent.putExtra("screenType", "eventedit");
        intent.putExtra("fromEventDetailsScreen", fromEventDetailsScreen);

        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getCurrentActivity().startActivityForResult(intent, 101);

    }

    /**
     * Launched as a new task from the application context, so no result comes back to the caller.
     */
    @ReactMethod

    public void EditReminderDetailsScreen(String eventIds)
    {
        Intent intent = new Intent(getReactApplicationContext(), RoosterReactActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("eventID", eventIds);
        intent.putExtra("screenType", "reminderedit");

        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getReactApplicationContext().startActivity(intent);

    }

    /**
     * Opens the coworker picker for the search filter. When the comma-separated ID list is not
     * empty it preselects those colleagues, and the result comes back under request code 72.
     */
    @ReactMethod

    public void openColleagueScreenForSearchFilter(String colleagueIdList)
    {
        Log.d("ReactActivity", "RoosterModule - openColleagueScreenForSearchFilter - " );
        Intent intent = new Intent(getReactApplicationContext(), AddCoworkerScreen.class);
        intent.putExtra("action", 1);
        intent.putExtra("list_type", 0);
        // The title is the select_str resource followed by the configured plural name for
        // colleagues.
        intent.putExtra("list_title",getReactApplicationContext().getString(R.string.select_str)+" "+ConfigurationCache.ColleaguePluralName);
        if(!colleagueIdList.isEmpty())
            intent.putStringArrayListExtra("colleague_id_list", getColleague(colleagueIdList));
        intent.putExtra("isFooter", false);
        intent.putExtra("isDirectMessage", true);
        intent.putExtra("canServerSearch", true);
        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getCurrentActivity().startActivityForResult(intent, 72);
    }

    /**
     * When projectId is given, the picker is limited to that team's members. If those members are
     * not cached, it shows a progress dialog, requests them with "500", "0" and code 112, and
     * returns without opening the picker on this call.
     */
    @ReactMethod

    public void openMemberScreen(String colleagueIdList, String projectId)
    {
        Log.d("ReactActivity", "RoosterModule - openMemberScreen - " );
        Intent intent = new Intent(getReactApplicationContext(), AddCoworkerScreen.class);
        intent.putExtra("action", 1);
        intent.putExtra("list_type", 0);
        intent.putExtra("list_title",getReactApplicationContext().getString(R.string.select_str)+" "+ConfigurationCache.ColleaguePluralName);
        if(!colleagueIdList.isEmpty())
        intent.putStringArrayListExtra("colleague_id_list", getColleague(colleagueIdList));
        if(projectId!=null && !projectId.isEmpty())
        {
            Project p = MATeamsCache.getInstance().getProject(projectId);
            Vector<EngageUser> mProjectMember = Cache.getProjectMembers(p);
            if (mProjectMember == null || mProjectMember.size() == 0) {
                ProgressDialogHandler.show((FragmentActivity) getCurrentActivity(), getCurrentActivity().getString(R.string.processing_str), true, false, "1");
                RequestUtility.sendTeamMembersRequest((RoosterReactActivity) getCurrentActivity(), "500", "0", p, 112, 1);
                return;
            } else {
                // Overwrites the list_type of 0 set above with 1, because a later putExtra for the
                // same key replaces the earlier value.
                intent.putExtra("list_type", 1);
                intent.putExtra("projectId", projectId);
                intent.putExtra("isFooter", false);
            }

        }
        intent.putExtra("canServerSearch", true);
        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getCurrentActivity().startActivityForResult(intent, 70);
    }
    /**
     * Works like openMemberScreen, but it excludes guest users and marks the list as coming from a
     * task. When the team is missing from MATeamsCache, it creates the team from projectName and
     * convType and stores it in MATeamsCache.master so that later lookups find it.
     */
    @ReactMethod

    public void openMemberScreenNew(String colleagueIdList, String projectId, String projectName, String convType)
    {
        Log.d("ReactActivity", "RoosterModule - openMemberScreen - " +colleagueIdList+"::"+projectId );
        Intent intent = new Intent(getReactApplicationContext(), AddCoworkerScreen.class);
        intent.putExtra("action", 1);
        intent.putExtra("list_type", 0);
        intent.putExtra("list_title",getReactApplicationContext().getString(R.string.select_str)+" "+ConfigurationCache.ColleaguePluralName);
        intent.putExtra("canServerSearch", true);
        intent.putExtra("excludeGuestUser", true);
        intent.putExtra("fromTask", true);
        if(!colleagueIdList.isEmpty())
            intent.putStringArrayListExtra("colleague_id_list", getColleague(colleagueIdList));
        if(projectId!=null && !projectId.isEmpty())
        {
            Project p = MATeamsCache.getInstance().getProject(projectId);
            if(p==null)  // team not cached yet: build it from the given details
            {
                p = new Project(projectId,projectName);
                // convType maps to teamType without regard to case: "O" gives -1, "G" 2, "D" 3,
                // "A" 4 and anything else 1, so "g" gives 2. The raw convType is kept as
                // convSubType.
                if(convType.equalsIgnoreCase("O"))
                    p.teamType = -1;
                else if(convType.equalsIgnoreCase("G"))
                    p.teamType = 2;
                else if(convType.equalsIgnoreCase("D"))
                    p.teamType = 3;
                else if(convType.equalsIgnoreCase("A"))
                    p.teamType = 4;
                else p.teamType = 1;
                p.convSubType=convType;
                MATeamsCache.master.put(p.id, p);
            }
            Vector<EngageUser> mProjectMember = Cache.getProjectMembers(p);
            if (mProjectMember == null || mProjectMember.size() == 0) {
                ProgressDialogHandler.show((FragmentActivity) getCurrentActivity(), getCurrentActivity().getString(R.string.processing_str), true, false, "1");
                RequestUtility.sendTeamMembersRequest((RoosterReactActivity) getCurrentActivity(), "500", "0", p, 112, 1);
                return;
            } else {
                intent.putExtra("list_type", 1);
                intent.putExtra("isDirectMessage", true);
                intent.putExtra("projectId", projectId);
                intent.putExtra("isFooter", false);
                // Replaces the true set above, since the last put for a key wins.
                intent.putExtra("canServerSearch", false);
            }

        }
        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getCurrentActivity().startActivityForResult(intent, 70);

    }

    @ReactMethod

    public void showUserProfileWithFelixId(int felixId)
    {
        Log.d("ReactActivity", "RoosterModule - showUserProfileWithFelixId - Start::" + felixId);
        Intent intent = null;
        // The int ID is turned into a string so it can be compared with Engage.felixId; for
        // example, 42 becomes "42". A match opens the user's own profile, and any other ID opens a
        // colleague profile.
        String selectedFelixID = felixId+"";
        if (selectedFelixID.equals(Engage.felixId)) {
            intent = new Intent(getReactApplicationContext(), SelfProfileView.class);
        } else {
            intent = new Intent(getReactApplicationContext(), ColleagueProfileView.class);
        }
        intent.putExtra("felixId", ""+selectedFelixID);
        intent.putExtra("following", "");
        intent.putExtra("currentTabNumber", 1);

        intent.putExtra("FROM_LINK", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getReactApplicationContext().startActivity(intent);
    }



    /**
     * Splits a comma-separated ID list into a mutable list, so "12,34" gives ["12", "34"]. Empty
     * pieces between commas are kept as empty strings, while trailing ones are dropped by
     * String.split. Callers skip this call when the string is empty.
     */
    private ArrayList<String> getColleague(String IdList)
    {
        ArrayList<String> colleagueList = new ArrayList<>();
        String[] splittedValues = IdList.split(",");
        for(int i=0;i<splittedValues.length;i++)
                colleagueList.add(splittedValues[i]);
        return colleagueList;
    }



    /**
     * The duration is expected to be one of the SHORT or LONG values exported by getConstants.
     */
    @ReactMethod
    public void show(String message, int duration) {
        MAToast.makeText(getReactApplicationContext(), message, duration);
    }
    /**
     * Called by JS after an event is saved. It finishes the screen and broadcasts
     * RefreshCurrentListonEventSuccess on "my-custom-event", and the receiver below relays that
     * string to JS as both onActionReceived and onCalendarFilterChange.
     */
    @ReactMethod

    public void onEventSuccess(boolean isFromEventDetails) {
        Log.d("ReactActivity", "RoosterModule - onEventSuccess - " );

        // setResult must come before finish so that the result code travels back with the
        // finishing activity.
        if (isFromEventDetails) ((BaseActivity) getCurrentActivity()).setResult(101);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed = true;
        getCurrentActivity().finish();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getReactApplicationContext());
        Intent intent = new Intent("my-custom-event");
        intent.putExtra("my-extra-data", "RefreshCurrentListonEventSuccess");
        localBroadcastManager.sendBroadcast(intent);
        ((BaseActivity) getCurrentActivity()).isActivityPerformed=true;

    }

    /**
     * Finishes the screen and broadcasts RefreshCurrentListonReminderSuccess for the receiver to
     * pass on to JS; no result code is set.
     */
    @ReactMethod

    public void onReminderSuccess()
    {
        Log.d("ReactActivity", "RoosterModule - onReminderSuccess - " );
        ((BaseActivity) getCurrentActivity()).isActivityPerformed=true;
        getCurrentActivity().finish();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getReactApplicationContext());
        Intent intent = new Intent("my-custom-event");
        intent.putExtra("my-extra-data", "RefreshCurrentListonReminderSuccess");
        localBroadcastManager.sendBroadcast(intent);

    }

    /**
     * Follows the same flow as onReminderSuccess and differs only in the message it broadcasts.
     */
    @ReactMethod

    public void onReminderSuccessfromEventDetails()
    {
        Log.d("ReactActivity", "RoosterModule - onReminderSuccessfromEventDetails - " );
        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;

        getCurrentActivity().finish();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getReactApplicationContext());
        Intent intent = new Intent("my-custom-event");
        intent.putExtra("my-extra-data", "RefreshCurrentListonReminderSuccessfromEventDetails");
        localBroadcastManager.sendBroadcast(intent);

    }

    /**
     * Finishes the screen and broadcasts RefreshCurrentListonEventDeleteSuccess, with no result
     * code.
     */
    @ReactMethod

    public void onEventDeleteSuccess()
    {
        Log.d("ReactActivity", "RoosterModule - onEventSuccess - " );
        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getCurrentActivity().finish();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getReactApplicationContext());
        Intent intent = new Intent("my-custom-event");
        intent.putExtra("my-extra-data", "RefreshCurrentListonEventDeleteSuccess");
        localBroadcastManager.sendBroadcast(intent);

    }

    /**
     * Mirrors onEventSuccess with the message RefreshCurrentListonEditEventSuccess; the flag is
     * set again afterwards only when an activity is still current.
     */
    @ReactMethod

    public void onEditEventSuccess(boolean isFromEventDetails)
    {
        Log.d("ReactActivity", "RoosterModule - onEventSuccess - " );

        if (isFromEventDetails)

            ((BaseActivity) getCurrentActivity()).setResult(101);
        ((BaseActivity)getCurrentActivity()).isActivityPerformed=true;
        getCurrentActivity().finish();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getReactApplicationContext());
        Intent intent = new Intent("my-custom-event");
        intent.putExtra("my-extra-data", "RefreshCurrentListonEditEventSuccess");
        localBroadcastManager.sendBroadcast(intent);
         if((BaseActivity) getCurrentActivity() != null)
          ((BaseActivity) getCurrentActivity()).isActivityPerformed=true;

    }

    @ReactMethod
    public void updateFlagReactPageLoadedFlag(String flag)
    {
        // Only the string "1", with a current activity present, sets the loaded flag. Any other
        // value leaves the flag unchanged, and nothing here resets it.
        if(flag.equals("1") && getCurrentActivity() != null)
            ((RoosterReactActivity)getCurrentActivity()).isReactPageLoadedSuccessfully = true;

    }

    /**
     * MemberData and searchfiltermembers, matched without regard to case, copy a string list into
     * a WritableArray that is emitted as onListFetch. SelectedTeamData emits its string as
     * onListFetch, and any other message is emitted as both onActionReceived and
     * onCalendarFilterChange.
     */
    public class LocalBroadcastReceiver extends BroadcastReceiver
    {

        public LocalBroadcastReceiver()
        {

        }
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // Each broadcast on this action is expected to carry my-extra-data, since the value is
            // compared without a null check.
            String actionName  = intent.getStringExtra("my-extra-data");
            WritableArray writableArray;
            if(actionName.equalsIgnoreCase("MemberData")) {
                ArrayList<String> array = intent.getExtras().getStringArrayList("members");
                writableArray = new WritableNativeArray();
                for (String string : array) {
                    writableArray.pushString(string);
                }
            }
            else if(actionName.equalsIgnoreCase("SelectedTeamData")) {
                String  selectedTeamDetails = intent.getStringExtra("selectedTeamDetails");
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onListFetch", selectedTeamDetails);
                // Returns early so that the shared emit at the end, which needs writableArray, is
                // skipped.
                return;
            }
            else if(actionName.equalsIgnoreCase("searchfiltermembers")) {
                ArrayList<String> array =intent.getExtras().getStringArrayList("searchfiltermembersArray");
                writableArray = new WritableNativeArray();
                for (String string: array)
                writableArray.pushString(string);
            }
            else {
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onActionReceived", actionName);
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onCalendarFilterChange", actionName);
                return ;
            }
            // Reached only from the two list branches, which are the only ones that assign
            // writableArray.
            mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onListFetch", writableArray);
        }
    }

    @ReactMethod
    public void sendArrays(Promise promise) {

        WritableArray candies = new WritableNativeArray();
        candies.pushString("Name:Alex, isSelected:0, id:13593");
        candies.pushString("Name:XXX, isSelected:0, id:3410");
        promise.resolve(candies);

    }

    @ReactMethod
    public void showCommentsWithAssociatedFeedId(final String associatedFeedId)
    {
        // Needs a non-null, non-empty feed ID and a current activity. The intent is built on the
        // activity held in reactActivityRef.
        if( associatedFeedId != null && getCurrentActivity() != null) {
            RoosterReactActivity currentActivity = (RoosterReactActivity) getCurrentActivity();
            if (associatedFeedId.length() > 0) {
                Intent intent = new Intent(currentActivity.reactActivityRef.get(), PostCommentListView.class);
                intent.putExtra("feedId", associatedFeedId);
                intent.putExtra("isPostRefreshed", true);
                currentActivity.reactActivityRef.get().isActivityPerformed = true;
                currentActivity.startActivity(intent);
            }
        }
    }
}
