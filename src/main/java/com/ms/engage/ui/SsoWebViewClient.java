/*
 * WebView client for the single sign-on screen. It checks each page start for a user_session
 * cookie, and once one appears it stops the web flow, extracts the session and any
 * login_access_error text, and returns them in a RESULT_OK intent. When the isTeamHealthApp
 * resource is false, the screen simply finishes. When it is true, login completes in place: an
 * access error goes to the screen's handler; otherwise the session fields fill the global Engage
 * state, cached tables are wiped, and token registration or a login request follows. loadCount
 * makes onPageFinished reveal the page once per start.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DelegatedTasksTable;
import com.ms.engage.storage.DownloadedAdvancedDocumentsTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.TasksTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.net.URLDecoder;
import java.util.HashMap;

class SsoWebViewClient extends WebViewClient {
   /**
    * parent.outer is the SingleSignOnWebView activity whose views, preferences and fields every
    * callback here reads or changes.
    */
   final SingleSignOnWebView.LoadWebPageTask parent;
   /**
    * 0 after each page start, and 1 once onPageFinished has revealed the web view for that start.
    */
   private int loadCount;

   SsoWebViewClient(SingleSignOnWebView.LoadWebPageTask parent) {
      this.parent = parent;
   }

   /**
    * Returning false lets the WebView load every URL itself, so redirects in the sign-on flow stay
    * inside this view.
    */
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return false;
   }

   /**
    * Runs at every navigation start, including redirects, so the cookie check repeats until the
    * session cookie shows up.
    */
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // In the team health build, reaching the second-factor page hides progress and the native
      // login layout and shows the web view, so the user can see the page.
      if(parent.outer.getResources().getBoolean(R.bool.isTeamHealthApp) && url.contains("/policy/second-factor?")) {
          parent.outer.dismissProgress(1);
          parent.outer.webView.setVisibility(View.VISIBLE);
          parent.outer.findViewById(R.id.sso_login_layout).setVisibility(View.GONE);
      }

      Log.d("SingleSignOnWebView", "onPageStarted url is :" + url);
      // Reset so the next onPageFinished reveals the page again.
      this.loadCount = 0;
      parent.outer.progressBar.setVisibility(View.VISIBLE);
      String cookies = parent.cookieManager.getCookie(url);
      Log.d("SingleSignOnWebView", "onPageStarted cookies received: " + (cookies != null));
      if(cookies != null && cookies.contains("user_session")) {
         // Once the session cookie is present, loading stops before any further navigation.
         parent.outer.webView.stopLoading();
         int sessionIndex = cookies.indexOf("user_session");
         // Skips past the name: the 12 characters of user_session plus 1 for the equals sign. For
         // example, in "a=1; user_session=XYZ; b=2" the name starts at 5, so the value starts at
         // 18; the next ';' is at 21, giving "XYZ".
         sessionIndex += 12 + 1;
         // The value runs to the next ';', or to the end of the string when it is the last cookie.
         int sessionEnd = cookies.indexOf(";", sessionIndex);
         String userSession = sessionEnd == -1 ? cookies.substring(sessionIndex) : cookies.substring(sessionIndex, sessionEnd);
         Intent result = new Intent();
         int index;
         String errorString;
         if(cookies.contains("login_access_error")) {
            index = cookies.indexOf("login_access_error");
            // 19 skips the 18 characters of login_access_error plus the equals sign.
            index += 18 + 1;
            errorString = "";

            try {
               // The text is cut at the first ';' after the value, or at the end of the string.
               int semiColon = cookies.indexOf(";", index);
               if(semiColon == -1) {
                  semiColon = cookies.length();
               }

               // The value is URL-decoded as UTF-8. If decoding or slicing fails, the empty catch
               // leaves errorString as the empty string set above.
               errorString = URLDecoder.decode(cookies.substring(index, semiColon), "UTF-8");
            } catch (Exception e) {
            }

            // The extra is added whenever the error cookie exists, even when its text is empty.
            // The team health branch checks hasExtra first and the length second.
            result.putExtra("Access_Error", errorString);
         }

         result.putExtra("User_Session", userSession);
         // The result is set before the branch, so the caller receives it whether the screen
         // finishes here or stays open.
         parent.outer.setResult(Activity.RESULT_OK, result);
         if (parent.outer.getResources().getBoolean(R.bool.isTeamHealthApp)) {
             SingleSignOnWebView singleSignOnWebView = parent.outer;
             SQLiteDatabase db = null;
             // The session is read back from the intent just built, so the team health path uses
             // the same parsed value the caller would get.
             String sessionCookie = result.getStringExtra("User_Session");
             Log.d("SingleSignOnWebView", "handleLogin cookies received: " + (sessionCookie != null));
             if (result.hasExtra("Access_Error")) {
                 errorString = result.getStringExtra("Access_Error");
                 Log.w("SingleSignOnWebView", "handleLogin access error :" + errorString);
                 // An empty error text posts nothing and also skips every login step below,
                 // because those run only when no Access_Error extra exists.
                 if (errorString != null && errorString.length() > 0) {
                     // The message is posted only while the activity held by _instance is still
                     // alive.
                     if (singleSignOnWebView._instance != null && singleSignOnWebView._instance.get() != null && UiUtility.isActivityAlive(singleSignOnWebView._instance.get())) {
                         HashMap map = new HashMap();
                         map.put("errorString", errorString);
                         map.put("isDomainShow", false);
                         map.put("closeScreen", true);
                         // Posts message code 1 to the screen's handler, carrying errorString,
                         // isDomainShow=false and closeScreen=true, instead of showing the error
                         // here.
                         Message message = singleSignOnWebView.mHandler.obtainMessage(1, map);
                         singleSignOnWebView.mHandler.sendMessage(message);
                     }
                 }
             } else {
                 Log.d(singleSignOnWebView.TAG4, new StringBuilder().append("subscribePush() - isPushNotificationEnabled ").append(SettingPreferencesUtility.INSTANCE.get(singleSignOnWebView._instance.get()).getBoolean("push_notification_pref", true)).toString());
                 Log.d(singleSignOnWebView.TAG4, new StringBuilder().append("subscribePush() - mPrefs.getString(Constants.C2DM_SENDER_ID) ").append(singleSignOnWebView.preferences.getString("c2dm_id", "YOUR_GCM_SENDER_ID")).toString());
                 SharedPreferences.Editor editor = singleSignOnWebView.preferences.edit();
                 editor.putBoolean("login_clicked", false);
                 // login_clicked is committed as false before token registration starts.
                 editor.commit();
                 Utility.registerForDeviceToken(singleSignOnWebView._instance.get(), "YOUR_GCM_SENDER_ID");
                 // Session cookie holds felixId, sessionId, domain and expiry separated by encoded commas
                 String[] sessionParts = sessionCookie.replaceAll("%2C", ":").split(":");
                 Engage.felixId = sessionParts[0];
                 Engage.sessionId = sessionParts[1];
                 Engage.url = Utility.sanitaizDomain(sessionParts[2]);
                 // '+' becomes a space and %3A becomes a colon before the expiry is parsed with
                 // its zone.
                 long expireTime = TimeUtility.formatDateWithZone(sessionParts[3].replaceAll("\\+", " ").replaceAll("\\%3A", ":"));
                 editor = singleSignOnWebView.preferences.edit();
                 editor.putLong("expire_time", expireTime);
                 editor.putBoolean("is_google_login", true);
                 editor.commit();
                 Engage.isDemo = false;
                 // The domain is cleared first and filled below from the URL's first label, if
                 // there is one.
                 Engage.domain = "";
                 String engageUrl = Engage.url;
                 if (engageUrl != null && engageUrl.trim().length() > 0) {
                     // For example, "acme.host.com" gives domain "acme" and url "host.com". A URL
                     // with no dot becomes the domain and url stays unchanged.
                     int dotIndex = Engage.url.indexOf(".");
                     if(dotIndex > -1) {
                         Engage.domain = Engage.url.substring(0, dotIndex);
                         Engage.url = Engage.url.substring(Engage.url.indexOf(".") + 1);
                     } else {
                         Engage.domain = Engage.url;
                     }

                     try {
                         // Cache.lock serialises the wipe with other users of the cache. Users,
                         // projects, tasks, delegated tasks and downloaded documents are deleted,
                         // and the docs cache is cleared, before the new session is used.
                         synchronized (Cache.lock) {
                             DBManager dbManager = new DBManager(singleSignOnWebView._instance.get());
                             db = dbManager.getWritableDatabase();
                             UsersTable.deleteRecord(db);
                             ProjectsTable.deleteProjects(db);
                             TasksTable.deleteRecord(db);
                             DelegatedTasksTable.deleteRecord(db);
                             DownloadedAdvancedDocumentsTable.deleteDownloadedDocuments(db);
                             DocsCache.getInstance().clearAll();
                         }
                     } catch (Exception e) {
                     } finally {
                         // The database is closed in finally, even after a failed wipe. db stays
                         // null if opening failed.
                         if(db != null) {
                             db.close();
                         }
                     }

                     // There are three cases by stored c2dm_id: blank, a value other than the
                     // placeholder, or the placeholder itself. The first two store the
                     // placeholder, set login_clicked, clear the login id and password, and
                     // register for a device token. Only the last sends a login request right
                     // away.
                     if(singleSignOnWebView.preferences.getString("c2dm_id", "YOUR_GCM_SENDER_ID").trim().length() <= 0) {
                         editor.putString("c2dm_id", "YOUR_GCM_SENDER_ID");
                         editor.putBoolean("login_clicked", true);
                         editor.putString("login_id", "");
                         editor.putString("pwd", "");
                         editor.commit();
                         Utility.registerForDeviceToken(singleSignOnWebView._instance.get(), "YOUR_GCM_SENDER_ID");
                     } else if(!"YOUR_GCM_SENDER_ID".equalsIgnoreCase(singleSignOnWebView.preferences.getString("c2dm_id", "YOUR_GCM_SENDER_ID"))) {
                         String deviceToken = Engage.deviceToken;
                         if(deviceToken != null && deviceToken.trim().length() > 0) {
                             // With a stored device token, the old registration is first dropped
                             // through a C2DM UNREGISTER service intent carrying an app
                             // PendingIntent.
                             Intent unregister = new Intent("com.google.android.c2dm.intent.UNREGISTER");
                             unregister.setPackage("com.google.android.gsf");
                             PendingIntent pendingIntent = PendingIntent.getBroadcast(singleSignOnWebView, 0, new Intent(), KUtility.INSTANCE.getPendingIntentFlag());
                             unregister.putExtra("app", pendingIntent);
                             singleSignOnWebView.startService(unregister);
                         }

                         editor.putString("c2dm_id", "YOUR_GCM_SENDER_ID");
                         editor.putBoolean("login_clicked", true);
                         editor.putString("login_id", "");
                         editor.putString("pwd", "");
                         editor.commit();
                         Utility.registerForDeviceToken(singleSignOnWebView._instance.get(), "YOUR_GCM_SENDER_ID");
                         Log.d("C2DMReceiver", "--------------------------------YOUR_GCM_SENDER_ID");
                     } else {
                         RequestUtility.sendLoginRequest(singleSignOnWebView._instance.get(), singleSignOnWebView.getApplicationContext(), "", "");
                     }
                 }
             }
         } else {
             SingleSignOnWebView ssoWeb = parent.outer;
             // Outside the team health build, the caller handles the result. The instance
             // reference is cleared, the progress bar hidden, isActivityPerformed set, and the
             // activity finished.
             ssoWeb._instance = null;
             ssoWeb.progressBar.setVisibility(View.INVISIBLE);
             ssoWeb.isActivityPerformed = true;
             ssoWeb.finish();
         }
      } else {
         // No session cookie yet, so progress stays visible while the sign-on pages continue.
         parent.outer.progressBar.setVisibility(View.VISIBLE);
      }

   }

   public void onPageFinished(WebView view, String url) {
      Log.d("SingleSignOnWebView", "onPageFinished url is :" + url);
      // Only the first finish after a page start reveals the web view. Further finishes before the
      // next start change nothing.
      if(this.loadCount == 0) {
         try {
            parent.outer.webView.setVisibility(View.VISIBLE);
            parent.outer.progressBar.setVisibility(View.INVISIBLE);
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.loadCount = 1;
      }

   }

   /**
    * This is the deprecated four-argument form. By default, the platform's newer onReceivedError
    * forwards main-frame errors to it.
    */
   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      Log.w("SingleSignOnWebView", "errorCode - " + errorCode + " description " + description);
      Context mContext = parent.outer.getApplicationContext();
      // The WebView's error description is passed to MAToast with the application context, then
      // progress is dismissed with code 1.
      MAToast.makeText(mContext, description, Toast.LENGTH_SHORT);
      parent.outer.dismissProgress(1);
   }

}
