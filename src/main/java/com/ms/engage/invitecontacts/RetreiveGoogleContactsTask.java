/*
 * Downloads the signed-in user's Google contacts feed as JSON with a stored bearer token and turns
 * the entries that have an email into EngageUser objects of type "Google". Each one is added to
 * MAColleaguesCache and the database unless the cache already knows its email. The constructor
 * opens the token store, and onPreExecute optionally shows a progress dialog. doInBackground does
 * the request and parsing and records the account email with the time in settings. onPostExecute
 * sets the activity result, clears contacts and starts AccountMangerForGoogle with code 100 on
 * failure, optionally finishes the activity, and finally notifies the completion listener.
 */
package com.ms.engage.invitecontacts;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.R;
import com.ms.engage.callback.IAsyncTaskOnCompletionListener;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the signed-in user's Google contacts with the stored bearer token and replaces the
 * cached Google contacts. The result is true when a token exists and a non-empty successful
 * response was read.
 */
public class RetreiveGoogleContactsTask extends AsyncTask<Object, Void, Boolean> {

    private String logTag = "RetreiveGContactsTask";
    /**
     * Remains -1 if the request throws before a status line is read.
     */
    public int statusCode = -1;
    private GoogleAuthPreferences authPreferences;
    /**
     * finishOnComplete makes onPostExecute finish the activity; showProgress controls the dialog
     * in onPreExecute.
     */
    boolean finishOnComplete, showProgress;
    private Activity activity;
    private Dialog progressDialog;
    private IAsyncTaskOnCompletionListener completionListener;

    @Override
    protected Boolean doInBackground(Object... arg0) {
        StringBuilder builder;
        Log.i(logTag, "doInBackground --- START");
        boolean status = false;
        String token = authPreferences.getToken();
        // With no stored token, no request is made and false is returned, so onPostExecute asks
        // for an account.
        if (token != null) {
            // Provisional success; the else branch below resets it when the response cannot be
            // used.
            status = true;
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpResponse response;
            String jsonResponse = "";
            HttpGet get;
            BufferedReader bufferedReader = null;
            // Separates I/O failures, which keep the token, from other failures, which invalidate
            // it.
            boolean requestFailed = false;

            try {

                get = new HttpGet(
                        "https://www.google.com/m8/feeds/contacts/default/full?alt=json&max-results=1000");
                get.setHeader("Authorization", "Bearer " + authPreferences.getToken());
                Log.i(logTag, "Requesting URL : https://www.google.com/m8/feeds/contacts/default/full?alt=json&max-results=1000");

                response = httpClient.execute(get);
                Log.i(logTag, "Statusline : " + response.getStatusLine());
                // The body is still read for non-200 codes, but it is parsed only for 200.
                statusCode = response.getStatusLine().getStatusCode();

                InputStream inputStream = response.getEntity().getContent();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                builder = new StringBuilder();
                String line = "";
                // Lines are joined without separators; the JSON parse does not need them.
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                Log.i(logTag, "Response : " + builder.toString());
                jsonResponse = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                requestFailed = true;
            } catch (Exception e) {
                e.printStackTrace();
                invalidateToken();
            } finally {
                try {
                    if (bufferedReader != null)
                        bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The client's connection manager is shut down after every run, so each task uses
                // a fresh client.
                httpClient.getConnectionManager().shutdown();
            }
            // Example: a 401 with a body goes to the else branch, giving false, and invalidates
            // the token because the request itself did not fail.
            if (statusCode == 200 && jsonResponse.length() != 0) {
                // Existing Google contacts are cleared before parsing, so a parse error leaves
                // them empty.
                Utility.clearGContacts(activity);
                try {
                    JSONObject jsonObj = new JSONObject(jsonResponse);
                    JSONObject feedObj = (JSONObject) jsonObj.get("feed");
                    JSONArray entryArray = feedObj.getJSONArray("entry");
                    JSONArray emailArray = feedObj.getJSONArray("author");

                    // Every author email overwrites the same summary preference, so the last
                    // author with an email wins, stamped with the current time.
                    for (int j = 0; j < emailArray.length(); j++) {
                        JSONObject emailObj = emailArray.getJSONObject(j);
                        JSONObject mObject = emailObj.getJSONObject("email");
                        if (mObject.getString("$t") != null && mObject.getString("$t").length() > 0) {
                            String emailID = mObject.getString("$t");
                            SharedPreferences prefs = activity.getSharedPreferences(
                                    Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("gmail_contacts_summary_pref", emailID + " " + TimeUtility.formatTime(System.currentTimeMillis()));
                            edit.commit();
                        }
                    }

                    for (int i = 0; i < entryArray.length(); i++) {
                        JSONObject json = entryArray.getJSONObject(i);
                        String name = null;
                        // Falls back to the current time in milliseconds when the entry has no
                        // usable id.
                        String objectName = "" + System.currentTimeMillis();
                        JSONObject inJson = json.getJSONObject("title");
                        if (inJson.getString("$t") != null && inJson.getString("$t").length() > 0) {
                            name = inJson.getString("$t");

                        }
                        JSONObject idObject = json.getJSONObject("id");
                        if (idObject.getString("$t") != null && idObject.getString("$t").length() > 0) {
                            objectName = idObject.getString("$t");
                            // Keeps only the text after the last slash, e.g. "base/abc123" becomes
                            // "abc123".
                            if (objectName.lastIndexOf("/") != -1) {
                                objectName = objectName.substring(objectName
                                        .lastIndexOf("/") + 1);
                            }
                        }
                        String emailID = null;
                        try {
                            if (json.has("gd$email")) {
                                Object object = json.get("gd$email");
                                if (object != null) {
                                    // Only the array form is read; the last non-empty address in
                                    // it is kept.
                                    if (object instanceof JSONArray) {
                                        JSONArray jInstArray = (JSONArray) object;
                                        for (int j = 0; j < jInstArray.length(); j++) {
                                            JSONObject jInst = jInstArray.getJSONObject(j);
                                            if (jInst != null) {
                                                Object address = jInst
                                                        .get("address");
                                                // A non-string address throws here and is caught
                                                // below, leaving the email as found so far.
                                                if (address != null && ((String) address).length() > 0) {
                                                    emailID = (String) address;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.d("New user is-" + i + "-------", name + ":: "
                                + objectName + "::" + emailID);
                        // Entries without an email are dropped; a missing title falls back to the
                        // email as the name.
                        if (emailID != null) {
                            EngageUser user = new EngageUser(objectName, name == null ? emailID : name);
                            user.emailId = emailID;
                            user.userType = "Google";
                            // Skipped when the cache already has a colleague with this email.
                            if (MAColleaguesCache.getColleagueFromEmailID(emailID) == null) {
                                MAColleaguesCache.googleContactsColleagueList.add(user);
                                MAColleaguesCache.addColleaguetoMaster(user);
                            }
                        }

                    }

                    // The database write happens only when at least one Google contact was
                    // collected.
                    if (MAColleaguesCache.googleContactsColleagueList.size() > 0)
                        MAColleaguesCache.getInstance().addThirdPartyGoogleColleaguesToDB();
                } catch (Exception e) {
                    Log.e(logTag, "ERR", e);
                    e.printStackTrace();
                    invalidateToken();
                }

                // The dialog is dismissed here and, guarded by the same null check, again in
                // onPostExecute.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The Google contacts preference is set whenever a non-empty 200 response arrived,
                // even if parsing failed.
                SharedPreferences.Editor edit = SettingPreferencesUtility.INSTANCE.get(activity).edit();
                edit.putBoolean("gmail_contacts_pref_key", true);
                edit.commit();
            } else {
                // Non-200 or empty responses return false; the token is kept only when the request
                // itself hit an I/O error.
                status = false;
                if (!requestFailed)
                    invalidateToken();
            }
        }
        return status;

    }

    /**
     * Executed before the thread starts Shows the progress dialog
     */
    @Override
    protected void onPreExecute() {

        // A dialog is created only when progress is requested and none is already showing.
        if ((progressDialog == null || !progressDialog.isShowing()) && showProgress) {
            progressDialog = new CustomProgressDialog(activity, R.layout.progress_component_layout);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    public RetreiveGoogleContactsTask(Activity activity, boolean finishOnComplete, boolean showProgress) {
        this.activity = activity;
        this.finishOnComplete = finishOnComplete;
        this.showProgress = showProgress;
        authPreferences = new GoogleAuthPreferences(activity);

        // Replaces the calling thread's StrictMode policy with one that permits everything.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Drops the token from AccountManager's "com.google" cache and clears the stored copy, so the
     * next run finds no token.
     */
    private void invalidateToken() {
        AccountManager accountManager = AccountManager.get(activity);
        accountManager.invalidateAuthToken("com.google", authPreferences.getToken());
        authPreferences.setToken(null);
    }

    /**
     * Executed after the thread finished execution. Sets the activity result
     * and asks for the Google account again when loading failed.
     */
    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).isActivityPerformed = true;
        if (status) {
            activity.setResult(Activity.RESULT_OK);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            Utility.clearGContacts(activity);
            Intent intent = new Intent(activity, AccountMangerForGoogle.class);
            activity.startActivityForResult(intent, 100);

        }

        if (finishOnComplete)
            activity.finish();
        else {
            if (status && statusCode != 200) {
                if (statusCode == 401) { // StatusCode : 401 Unauthorized
                    Utility.clearGContacts(activity);
                    Intent intent = new Intent(activity, AccountMangerForGoogle.class);
                    activity.startActivityForResult(intent, 100);
                }
            }
        }

        // The listener runs last, after the result is set and any account screen is launched.
        if (completionListener != null)
            completionListener.asyncTaskOnCompleted();
    }

    public void setOnCompletionListener(IAsyncTaskOnCompletionListener listener) {
        completionListener = listener;
    }
}
