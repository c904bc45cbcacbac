/*
 * Background thread that rebuilds the signed-in session from saved preferences and the local
 * database, then starts network refreshes. It loads credentials and makes sure a current user
 * exists with its saved presence. It fills the colleague, integration-user, conversation and team
 * caches only where they are empty, and it sends presence, conversation and notification-settings
 * requests through the activity's transaction listener. The readable database opened here is
 * closed in finally.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.storage.IntegrationUserTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

class RestoreSessionThread extends Thread
{
    final BaseActivity activity;
    
    RestoreSessionThread(BaseActivity activity)
    {
        this.activity = activity;
    }
    
    public void run()
    {
        SQLiteDatabase db = null;
        try
        {
            final SharedPreferences prefs = PulsePreferencesUtility.INSTANCE.get(BaseActivity.baseIntsance.get());
            // Defaults to true when the key is absent. Only a false value allows device-token
            // registration and the notification-settings check below.
            final var loadBackup = prefs.getBoolean("last_logged_in", true);
            final var isMinimized = prefs.getBoolean("isMinimized", false);
            Log.w(BaseActivity.TAG, "restoreOCState:" + isMinimized + "::" + activity.isActivityPerformed + "" + BaseActivity.baseIntsance.get());
            
            /*## Load saved credentials to static variables*/
            activity.loadCredentials(prefs, BaseActivity.baseIntsance.get());

            //Register for a push device token when none is stored
            if (Utility.getDeviceToken(BaseActivity.baseIntsance.get()).length() == 0&& !loadBackup)
            {
                // Both conditions must hold, so with loadBackup true registration is skipped even
                // when no token is stored.
                Utility.registerForDeviceToken(BaseActivity.baseIntsance.get(), "YOUR_PUSH_SENDER_ID");
            }
            /*## Load current user to cache object  */
            if (Engage.myUser == null)
            {
                // The user is looked up by felixId first. A new EngageUser is built only if that
                // yields null, and it is then added to the master colleague list.
                Engage.myUser = MAColleaguesCache.getColleague(Engage.felixId);
            }

            if(Engage.myUser == null)
            {
            	Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
                MAColleaguesCache.addColleaguetoMaster(Engage.myUser);
            }
            
            // Defaults to "Offline". The string is kept as is and also converted to the numeric
            // presence value.
            final var presence = prefs.getString("self_presence", "Offline");
            Engage.myUser.presenceStr = presence;
            Engage.myUser.presence = Utility.getMyPresenceValueFromString(presence);
            
            /*## Not in demo mode*/
            Engage.isDemo = false;
            /*## Then load colleagues,conversations and teams from database to memory cache  */
            db = new DBManager(BaseActivity.baseIntsance.get()).getReadableDatabase();
            
            // Loads only into an empty list, so existing entries are kept, then sorts the loaded
            // colleagues by name.
            if (MAColleaguesCache.colleaguesList.size() == 0)
            {
                FollowingColleaguesTable.loadToCache(db);
                Cache.sortColleaguesByName(MAColleaguesCache.colleaguesList);
            }
            
            if (Cache.integrationsUserList.size() == 0)
            {
                IntegrationUserTable.loadUserToCache(db);
            }
            
            // Presence is requested only when there is at least one colleague and the start came
            // neither from a notification nor from a post notification.
            if (!activity.isFromNotification() && MAColleaguesCache.colleaguesList.size() != 0 && !Cache.isFromPostNotification)
            {
                RequestUtility.sendColleaguesPresenceRequest(BaseActivity.baseIntsance.get(), activity.getIHttpTransactionListener());
            }
            
            // Reloads when either list is empty. The inbox flags are reset to -1, which differs
            // from 1, so the block below sends a fresh request.
            if (MAConversationCache.convList.size() == 0 || MAConversationCache.importnatConvList.size() == 0)
            {
                MAConversationTable.loadToCache(db, activity.getApplicationContext());
                Cache.inboxRequestResponse = -1;
                Cache.unreadInboxRequestResponse = -1;
            }

            //Make conversation request
            final var filterTag = prefs.getString("messenger_filter", activity.getResources().getString(R.string.all));
            if (UiUtility.isActivityAlive(BaseActivity.baseIntsance.get()) && !Cache.isFromPostNotification)
            {
                // With the unread-only filter, unread conversations are requested unless
                // unreadInboxRequestResponse is already 1. Any other filter requests all
                // conversations unless inboxRequestResponse is 1.
                if (filterTag.equalsIgnoreCase(activity.getResources().getString(R.string.str_unread_only)) && Cache.unreadInboxRequestResponse != 1)
                {
                    final var convSize = MAConversationCache.unreadConvList.size() + MAConversationCache.unreadImportnatConvList.size();
                    // The held unread count is sent, for example 3 unread plus 2 important unread
                    // gives 5. The flag then becomes 1, so a later pass skips the request until
                    // the flag changes.
                    RequestUtility.sendOCGetUnreadConversationsRequest(BaseActivity.baseIntsance.get(), convSize, activity.getApplicationContext(), "0", false, activity.getIHttpTransactionListener());
                    Cache.unreadInboxRequestResponse = 1;
                }
                else
                {
                    if (Cache.inboxRequestResponse != 1)
                    {
                        final var convSize = MAConversationCache.convList.size() + MAConversationCache.importnatConvList.size();
                        RequestUtility.sendOCGetConversationsRequest(BaseActivity.baseIntsance.get(), convSize, activity.getApplicationContext(), "0", activity.getIHttpTransactionListener());
                        Cache.inboxRequestResponse = 1;
                    }
                }
            }
            
            if (MATeamsCache.teamsList.size() == 0)
            {
                MATeamsTable.loadToCache(db);
            }
            
            final var colleaguesList = MAColleaguesCache.colleaguesList;
            // Needs at least one colleague, a non-null conversation list and a non-null team list.
            // If these are not met, the flag is left as it was.
            if (colleaguesList != null && colleaguesList.size() > 0 && (MAConversationCache.convList != null || MAConversationCache.importnatConvList != null) && MATeamsCache.teamsList != null)
            {
                Cache.setDataAvailable(true);
            }
            
            if (MAColleaguesCache.addressBookcolleaguesList.isEmpty())
            {
            	MAColleaguesCache.addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(activity.getApplicationContext());
            }

            if (!loadBackup)
            {
    			/* Check notification settings */
                Utility.checkForNotificationSettings(BaseActivity.baseIntsance.get(), BaseActivity.baseIntsance.get(),activity.getIHttpTransactionListener());
            }
        }
        catch (Exception e)
        {
            // Any failure above marks data unavailable, even if some caches had already loaded.
            e.printStackTrace();
            Cache.setDataAvailable(false);
        }
        finally
        {
            // db is still null when the failure happens before the database is opened.
            if (db != null)
            {
            	db.close();
            }
        }
    }
}
