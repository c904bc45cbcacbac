/*
 * Routes an incoming link, taken from the intent's data or its "url" extra, to the screen that can
 * show it, then closes itself. onCreate captures the link and the "key" extra, builds the toolbar
 * and posts routeLink to run 200 ms later on mHandler. routeLink first restores the domain and
 * server url if they are blank. It then sends https links for another host to a web view, and
 * matches app-scheme links by substring, in a fixed order, to a branch that builds targetIntent.
 * Each branch first checks the stored login flag and, when it is set, hands the link to the login
 * screen instead. The startActivity override records every launched intent's extras and class in
 * settings preferences when the activity came from a custom landing.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.people.ColleaguesListView;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.utils.BundleTypeAdapterFactory;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import ms.imfusion.model.BaseGridModel;

/**
 * One-shot routing activity: each path through routeLink ends in finish, in showLoginScreen (which
 * also finishes), or in an early return that leaves the activity open.
 */
public class MAIntentChooserActivity extends EngageBaseActivity {

    /**
     * Raw link being routed; routeLink may replace it with a decoded copy (post links) before
     * parsing it.
     */
    private String linkUrl;

    /**
     * Weak self-reference that the static routeLink and the startActivity override use as the
     * Context for preferences and intents.
     */
    private WeakReference<MAIntentChooserActivity> contextRef;
    /**
     * Id pulled out of the current link, usually its "id" query value; it is passed to the login
     * screen so the link can be resumed there.
     */
    private String linkId;
    /**
     * Value of the incoming "key" extra; when it is non-empty it names the grid model whose
     * intentData the profile and project/group/department branches rewrite.
     */
    private String gridModelName;
    /**
     * Intent that launched this activity; its extras are copied onto targetIntent before the
     * launch. The fallback branch replaces it with a plain ACTION_VIEW intent.
     */
    private Intent incomingIntent;
    /**
     * Screen intent built by the matching routeLink branch; it stays null when no branch assigns
     * it, for example a guest user opening a profile link.
     */
    private Intent targetIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The link fields are filled before super.onCreate, so any overridden method the base
        // class may call during its own onCreate already sees them.
        incomingIntent = getIntent();
        // getDataString is null when the intent carries no data URI; the "url" extra is then used
        // as the fallback source.
        linkUrl = incomingIntent.getDataString();
        if (linkUrl == null) {
            linkUrl = incomingIntent.getStringExtra("url");
        }

        Log.d("MAIntentChooserActivity", "External Link is -- " + linkUrl);
        // The cache flag is raised for any link, whichever branch later handles it; the post
        // branch raises it again just before finishing.
        if (linkUrl != null) {
            Cache.isFromPostNotification = true;
        }
        gridModelName = incomingIntent.getStringExtra("key");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_intent_chooser);
        // contextRef is created here, after super.onCreate and before the toolbar and the delayed
        // routing, both of which read it.
        contextRef = new WeakReference<>(this);
        Toolbar toolbar = findViewById(R.id.headerbar);
        new MAToolBar(contextRef.get(), toolbar).setActivityName("", contextRef.get(), true);
        // Routing runs 200 ms later on mHandler instead of inline, so it starts only after the
        // layout and toolbar set up above.
        mHandler.postDelayed(() -> routeLink(MAIntentChooserActivity.this), 200);

    }

    /**
     * Sends the user to LoginView with the link, its parsed id and a FROM_LINK marker, so login
     * has what it needs to reopen the link. The flags arrive unchanged from the caller; every call
     * in routeLink passes the same literal value.
     */
    @Override
    protected void showLoginScreen(int flags) {
        Intent intent = new Intent(getApplicationContext(), LoginView.class);
        intent.putExtra("FROM_LINK", true);
        intent.putExtra("LINK_URL", linkUrl);
        intent.putExtra("ID_FROM_LINK", linkId);
        // Set before finish, as every other exit from routing does, so that the base class sees
        // the activity as having acted.
        isActivityPerformed = true;
        intent.setFlags(flags);
        startActivity(intent);
        finish();
    }

    /**
     * Static router run once from the delayed post in onCreate. It does nothing when linkUrl is
     * null. An https link for another host goes straight to MAWebView with no login check.
     * Otherwise the branches below are tried in order, and the first whose scheme substring the
     * lower-cased link contains wins. Order matters: the project_tasks_list test must come before
     * the broader project test, because the latter also matches it. Most branches fill
     * targetIntent and fall through to the shared launch-and-finish at the end. The post and
     * fallback branches finish themselves.
     */
    public static void routeLink(MAIntentChooserActivity activity) {
        SharedPreferences settingPreference = PulsePreferencesUtility.INSTANCE.get(activity.contextRef.get());
        // The flag defaults to true when the preference is absent. With no stored value, every
        // app-scheme branch therefore sends the user to the login screen rather than the target.
        boolean lastLoggedIn = settingPreference.getBoolean("last_logged_in", true);
        if (activity.linkUrl != null) {
            if (Engage.domain == null || Engage.domain.trim().length() == 0
                    || Engage.url == null || Engage.url.trim().length() == 0) {
                SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activity.contextRef.get());
                Engage.domain = preferences.getString("domain", "");
                Engage.url = preferences.getString("server_url", "");
                Constants.JSON_GET_URL = "https://" + Engage.domain + "." + Engage.url + "/api/";
            }
            // Links to another domain than the logged-in one are opened in a web view
            if (activity.linkUrl.startsWith("https://")
                    && !activity.linkUrl.startsWith("https://" + Engage.domain + "." + Engage.url)) {

                Intent intent = new Intent(activity.contextRef.get(), MAWebView.class);
                intent.putExtra("url", activity.linkUrl);
                intent.putExtra("title", "");
                activity.isActivityPerformed = true;
                activity.startActivity(intent);
            }
            // M-Links are routed to the matching screen
            else {
                if (activity.linkUrl.toLowerCase().contains("mangoapps://profile")) {
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    // Concatenating with "" turns a missing "id" query value into the
                    // four-character string "null" rather than a null reference.
                    activity.linkId = "" + paramsMap.get("id");
                    Class<?> classObj = null;

                    // Profile links check login before any grid model is touched; the
                    // project/group/department branch below rewrites the grid model first and only
                    // then checks login.
                    if (lastLoggedIn) {
                        activity.showLoginScreen(73400320);
                        return;
                    }

                    // A link to the id in Engage.felixId opens the own-profile screen and any
                    // other id opens a colleague profile. Guest users get neither, so targetIntent
                    // and classObj stay null.
                    if (activity.linkId.equals(Engage.felixId)) {
                        if (!Engage.isGuestUser) {
                            classObj = SelfProfileView.class;
                            activity.targetIntent = new Intent(activity.contextRef.get(), SelfProfileView.class);
                        }
                    } else {
                        if (!Engage.isGuestUser) {
                            classObj = ColleagueProfileView.class;
                            activity.targetIntent = new Intent(activity.contextRef.get(), ColleagueProfileView.class);
                        }
                    }
                    // When a grid model name came in through the "key" extra, that model's stored
                    // url is pointed at the linked profile, and its action class is set to the
                    // screen chosen above.
                    if (activity.gridModelName != null && !activity.gridModelName.isEmpty()) {
                        BaseGridModel baseGridModel = Utility.getBaseGridModelByName(activity.gridModelName);
                        if (baseGridModel != null && baseGridModel.name.equalsIgnoreCase(activity.gridModelName)) {
                            Bundle bundle = baseGridModel.intentData;
                            String url = bundle.getString("url");
                            // Only the part before the first "/profile/" is kept. For example,
                            // ".../profile/7/extra" with linkId 12 becomes ".../profile/12", so
                            // anything after the old id is dropped as well.
                            String[] array = url.split("/profile/");
                            url = array[0] + "/profile/" + activity.linkId;
                            baseGridModel.intentData.putString("url", url);
                            baseGridModel.actionClass = classObj;
                            baseGridModel.intentData.putBoolean("FROM_LINK", true);
                            baseGridModel.intentData.putString("ID_FROM_LINK", activity.linkId);
                        }
                    }
                    // With no target screen, which is the guest case, routing returns here without
                    // finishing, so this activity stays open.
                    if (activity.incomingIntent != null && activity.targetIntent != null) {
                        activity.targetIntent.putExtra("FROM_LINK", true);
                        activity.targetIntent.putExtra("ID_FROM_LINK", activity.linkId);
                    } else return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://project_tasks_list")) {
                    if (lastLoggedIn) {
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    // The project id is everything after the first '=' in the link, for example
                    // "...?project_id=42" gives "42". With no '=', indexOf yields -1 and the whole
                    // link is used.
                    activity.linkId = "" + activity.linkUrl.substring(activity.linkUrl.indexOf('=') + 1);
                    activity.targetIntent = new Intent(activity.contextRef.get(), TaskListNewScreen.class);

                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("FROM_LINK", true);
                        activity.targetIntent.putExtra("project_id", activity.linkId);
                    } else return;

                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://project") ||
                        activity.linkUrl.toLowerCase().contains("mangoapps://group") ||
                        activity.linkUrl.toLowerCase().contains("mangoapps://department")) {
                    // One branch serves project, group and department links; each opens
                    // ProjectDetailsView with the id from the "id" query value.
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    activity.linkId = "" + paramsMap.get("id");
                    if (activity.gridModelName != null && !activity.gridModelName.isEmpty()) {
                        BaseGridModel baseGridModel = Utility.getBaseGridModelByName(activity.gridModelName);
                        if (baseGridModel != null && baseGridModel.name.equalsIgnoreCase(activity.gridModelName)) {
                            Bundle bundle = baseGridModel.intentData;
                            String url = bundle.getString("url");
                            // Grid model rewriting happens only when the stored url already points
                            // at one of the three link kinds. The segment is chosen as group, then
                            // department, then project. For example, ".../mlink/group/3" with
                            // linkId 9 becomes ".../mlink/group/9".
                            if (url.contains("mlink/project") || url.contains("mlink/group") || url.contains("mlink/department")) {
                                String segment = url.contains("mlink/group") ? "/group/" : url.contains("mlink/department") ? "/department/" : "/project/";
                                String[] array = url.split(segment);
                                url = array[0] + segment + activity.linkId;
                                baseGridModel.intentData.putString("url", url);
                                baseGridModel.actionClass = ProjectDetailsView.class;
                                baseGridModel.intentData.putBoolean("FROM_LINK", true);
                                baseGridModel.intentData.putString("ID_FROM_LINK", activity.linkId);
                            }
                        }
                    }
                    if (lastLoggedIn) {
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), ProjectDetailsView.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("FROM_LINK", true);
                        activity.targetIntent.putExtra("ID_FROM_LINK", activity.linkId);
                    } else return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://form")) {
                    if (lastLoggedIn) {
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    // Form links keep the whole link as the intent's data URI and open BaseWebView
                    // with it, rather than passing an id extra.
                    activity.targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.linkUrl), activity.contextRef.get(), BaseWebView.class);
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://wiki")) {
                    // Wiki links open the same post-detail screen as post links, but with post
                    // type "W" and no extra query parameters.
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    activity.linkId = "" + paramsMap.get("id");
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), NewReaderPostDetailActivity.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("isTemp", true);
                        activity.targetIntent.putExtra("id", activity.linkId);
                        activity.targetIntent.putExtra("post_type", "W");
                        activity.targetIntent.putExtra("isFromLink", true);
                    } else return;

                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://post")) {
                    // The link is passed through Utility.decodeTags before the query is parsed,
                    // and the decoded value replaces linkUrl for the isDraft test below.
                    activity.linkUrl = Utility.decodeTags(activity.linkUrl);
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    // Unlike most branches, the id is not concatenated with "", so a link without
                    // an "id" value passes a null id.
                    activity.linkId = paramsMap.get("id");
                    String queryStrings = "";
                    // Query values other than id are forwarded as one string of "key=value&" pairs
                    // with a trailing '&'. For example, id=5&a=1 gives "a=1&". With several extra
                    // keys, their order follows HashMap iteration.
                    if (paramsMap.size() > 1) {
                        paramsMap.remove("id");
                        StringBuilder params = new StringBuilder();
                        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                            params.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                        }
                        queryStrings = params.toString();
                    }
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), NewReaderPostDetailActivity.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("isTemp", true);
                        activity.targetIntent.putExtra("id", activity.linkId);
                        activity.targetIntent.putExtra("isFromLink", true);
                        activity.targetIntent.putExtra("post_type", "P");
                        // Draft mode is chosen by a plain substring test on the decoded link, not
                        // by the parsed query map.
                        activity.targetIntent.putExtra("isDraft", activity.linkUrl.contains("type=draft"));
                        if (!queryStrings.isEmpty()) {
                            activity.targetIntent.putExtra("extraParams", queryStrings);
                        }
                        // The post branch launches and finishes on its own instead of reaching the
                        // shared launch below. It still copies the incoming extras onto the target
                        // first, as the shared path does.
                        activity.targetIntent.putExtras(activity.incomingIntent);
                        activity.startActivity(activity.targetIntent);
                    } else return;
                    Cache.isFromPostNotification = true;
                    activity.isActivityPerformed = true;
                    activity.finish();
                    return;

                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://site_page")) {
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    activity.linkId = "" + paramsMap.get("id");
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), PageDetailActivity.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("isTemp", true);
                        activity.targetIntent.putExtra("id", activity.linkId);
                        activity.targetIntent.putExtra("isFromLink", true);
                    } else return;

                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://task")) {
                    // Task links pass the id as "task_id"; the "" + prefix applied again leaves it
                    // unchanged because linkId is already a string.
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    activity.linkId = "" + paramsMap.get("id");
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), AdvancedTaskDetails.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("task_id", "" + activity.linkId);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://doc")) {
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    activity.linkId = "" + paramsMap.get("id");
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), AttachmentDownloadView.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("doc_id", activity.linkId);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://launch_external")
                        || activity.linkUrl.toLowerCase().contains("mangoapps://murl")) {
                    // launch_external and murl links carry a full url after the first '=', which
                    // opens in BaseWebView with its header bar shown. For example, "...?u=a?b=c"
                    // passes "a?b=c", so later '=' characters are kept.
                    activity.linkId = activity.linkUrl.substring(activity.linkUrl.indexOf('=') + 1);
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), BaseWebView.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("url", activity.linkId);
                        activity.targetIntent.putExtra("showHeaderBar", true);
                    } else return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://folder")) {
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    activity.linkId = "" + paramsMap.get("id");
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    // Folder links open the documents list at the linked folder and ask it to show
                    // its header.
                    activity.targetIntent = new Intent(activity.contextRef.get(), DocsListActivity.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("intentDocId", activity.linkId);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                        activity.targetIntent.putExtra("showHeader", true);
                    } else return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://home")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), BaseFeedListActivity.class);
                    if (activity.incomingIntent != null) {
                        // The home branch stores SELECTED_POS = 1 with commit, a synchronous
                        // write, so the value is on disk before the feed screen is launched.
                        SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(activity.contextRef.get());
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("SELECTED_POS", 1);
                        editor.commit();
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;

                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://all_groups_list")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    // The all-groups, all-projects and all-departments branches differ only in
                    // their list screen; each passes "all" = true and FROM_LINK.
                    activity.targetIntent = new Intent(activity.contextRef.get(), GroupListViewKt.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("all", true);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;

                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://all_projects_list")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), ProjectListViewKt.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("all", true);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;

                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://all_departments_list")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), DepartmentListViewKt.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("all", true);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;

                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://all_people_directory")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    // The people-directory and chat-list branches open their list screens with a
                    // fixed header or tab extra, not an id taken from the link.
                    activity.targetIntent = new Intent(activity.contextRef.get(), ColleaguesListView.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("toHeaderEveryone", true);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;

                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://all_chats_list")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), MAChatListView.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("landing_tab_pos", 0);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://pending_tasks_list")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    // Pending-task links reuse TaskListNewScreen from the project_tasks_list
                    // branch, but pass isPending instead of a project id.
                    activity.targetIntent = new Intent(activity.contextRef.get(), TaskListNewScreen.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("FROM_LINK", true);
                        activity.targetIntent.putExtra("isPending", true);
                    } else return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://company_pages_list")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), CompanyInfoActivity.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("showList", true);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://company_posts_list")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), CompanyNewsScreen.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://note")) {
                    // Note links pass the parsed id under "noteId", which becomes the string
                    // "null" when the link has no id.
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    activity.linkId = "" + paramsMap.get("id");
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), NotesDetailsViewKt.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("FROM_LINK", true);
                        activity.targetIntent.putExtra("noteId", activity.linkId);
                    } else return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://tracker_url")
                        || activity.linkUrl.toLowerCase().contains("mangoapps://tracker_entry_url")) {

                    // The tracker url is everything after the first '=', with "&amp;" entities
                    // turned back into '&' so that its own query can be parsed. trackerId stays ""
                    // when that query has no id.
                    String value = activity.linkUrl.substring(activity.linkUrl.indexOf('=') + 1);
                    value = value.replaceAll("&amp;", "&");
                    HashMap<String, String> params = Utility.getParameterFromURL(value);
                    String trackerId = "";
                    if (params.containsKey("id")) {
                        trackerId = params.get("id");
                    }

                    String webviewurl = "";

                    // The web-view url is the tracker url with its path swapped to the mobile
                    // variant; share paths are tried first. A url matching neither path leaves
                    // webviewurl empty, while the unchanged value is still passed as
                    // "original_url".
                    if (value.contains("/tracker/share/")) {
                        webviewurl = value.replace("/tracker/share/", "/mobile/v2/trackers/share/");


                    } else if (value.contains("/user/v2/tracker/data")) {
                        webviewurl = value.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data");
                    }

                    String trackerEntryId = UiUtility.getTrackerEntryIdfromUrl(value);
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), TrackerDetailsWebView.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("FROM_LINK", true);
                        activity.targetIntent.putExtra("trackerId", trackerId);
                        activity.targetIntent.putExtra("url", webviewurl);
                        activity.targetIntent.putExtra("original_url", value);
                        activity.targetIntent.putExtra("trackerEntryId", trackerEntryId);
                    } else return;

                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://feed")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    // Feed, survey and quiz links check login before parsing. They pass the id
                    // without "" concatenation, so a missing id stays null.
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    activity.linkId = paramsMap.get("id");

                    activity.targetIntent = new Intent(activity.contextRef.get(), FeedDetailsView.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("feedId", activity.linkId);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;

                }else if (activity.linkUrl.toLowerCase().contains("mangoapps://survey")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    activity.linkId = paramsMap.get("id");

                    activity.targetIntent = new Intent(activity.contextRef.get(), SurveyActivity.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("surveyID", activity.linkId);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;

                }else if (activity.linkUrl.toLowerCase().contains("mangoapps://quiz")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    activity.linkId = paramsMap.get("id");

                    activity.targetIntent = new Intent(activity.contextRef.get(), QuizActivity.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("quizID", activity.linkId);
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;

                }else if (activity.linkUrl.toLowerCase().contains("mangoapps://course")) {
                    // Course links use "IS_FROM_LINK" rather than "FROM_LINK" and pass an empty
                    // course name, so the details screen gets only the id.
                    HashMap<String, String> paramsMap = Utility.getURLQueryMap(activity.linkUrl);
                    activity.linkId = "" + paramsMap.get("id");
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), CourseDetailsActivity.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("courseId", activity.linkId);
                        activity.targetIntent.putExtra("courseName", "");
                        activity.targetIntent.putExtra("IS_FROM_LINK", true);
                    } else return;

                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://learn_my_learning".toLowerCase()) ||
                        activity.linkUrl.toLowerCase().contains("mangoapps://learn_course_catalog".toLowerCase()) ||
                        activity.linkUrl.toLowerCase().contains("mangoapps://learn_my_certificates".toLowerCase()) ||
                        activity.linkUrl.toLowerCase().contains("mangoapps://learn_my_transcripts".toLowerCase()) ||
                        activity.linkUrl.toLowerCase().contains("mangoapps://learn_staff_learning".toLowerCase())) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    // The five learning links share LMSActivity and differ only in the tab
                    // position saved to preferences. Unlike the other branches, extras are set
                    // before the incomingIntent check.
                    activity.targetIntent = new Intent(activity.contextRef.get(), LMSActivity.class);
                    activity.targetIntent.putExtra("FROM_LINK", true);
                    // The tab starts at 0 for my_learning, then catalog gives 1, certificates 2,
                    // transcripts 3 and staff learning -1.
                    int position = 0;
                    if (activity.linkUrl.toLowerCase().contains("mangoapps://learn_course_catalog".toLowerCase())) {
                        position = 1;
                    } else if (activity.linkUrl.toLowerCase().contains("mangoapps://learn_my_certificates".toLowerCase())) {
                        position = 2;
                    } else if (activity.linkUrl.toLowerCase().contains("mangoapps://learn_my_transcripts".toLowerCase())) {
                        position = 3;
                    } else if (activity.linkUrl.toLowerCase().contains("mangoapps://learn_staff_learning".toLowerCase())) {
                        position = -1;
                    }
                    SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get(activity.contextRef.get());
                    // apply writes asynchronously, whereas the home branch commits its position
                    // synchronously.
                    settings.edit().putInt("LMS_SELECTED_POS", position).apply();
                    activity.targetIntent.putExtra("IS_FROM_LINK", true);
                    // The preference is written even when this return is taken, because the write
                    // comes before the check.
                    if (activity.incomingIntent == null) return;
                } else if (activity.linkUrl.toLowerCase().contains("mangoapps://user_posts_list")) {
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.targetIntent = new Intent(activity.contextRef.get(), PostListView.class);
                    if (activity.incomingIntent != null) {
                        activity.targetIntent.putExtra("FROM_LINK", true);
                    } else return;
                } else {
                    // Fallback for any link no branch above matched: it still requires login
                    // first, then hands a fresh ACTION_VIEW intent of the trimmed link to the
                    // linkify helper.
                    if(lastLoggedIn){
                        activity.showLoginScreen(73400320);
                        return;
                    }
                    activity.incomingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.linkUrl.trim()));
                    LinkifyWithMangoApps linkifyWithMangoApps = new LinkifyWithMangoApps(activity.contextRef.get(), activity.incomingIntent);
                    // When the helper reports the link as unhandled, the dashboard is shown
                    // through the Engage instance held in baseIntsance, if that reference
                    // currently holds one.
                    if (!linkifyWithMangoApps.handleLinkifyText()) {
                        if (baseIntsance.get() instanceof Engage) {
                            ((Engage) baseIntsance.get()).showDashboard();
                        }
                    }
                    // The fallback finishes here and returns, so it never reaches the shared
                    // launch that reads targetIntent.
                    activity.isActivityPerformed = true;
                    activity.finish();
                    return;
                }

                // All incoming extras, including the "key" and "url" extras, are copied onto the
                // target. A key that already appears among the target's extras takes the incoming
                // value.
                activity.targetIntent.putExtras(activity.incomingIntent);
                activity.startActivity(activity.targetIntent);
            }
            // Reached both after the external web view and after the shared launch; every early
            // return above skips it.
            activity.isActivityPerformed = true;
            activity.finish();
        }
    }

    /**
     * Every launch from this activity passes through here, including the login, web-view and
     * routed screens. When fromCustomLanding is set, the launch is also recorded.
     */
    @Override
    public void startActivity(Intent intent) {

        // The recorded launch can be read back from settings preferences: extras go under
        // "CustomLandingBundle" and the target class name under "CustomLandingClass".
        if (fromCustomLanding) {

            intent.putExtra("fromCustomLanding", fromCustomLanding);
            // BundleTypeAdapterFactory is registered so that Gson can turn the extras Bundle into
            // JSON.
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new BundleTypeAdapterFactory()).create();

            // The extras are read after the fromCustomLanding extra was added above, so the saved
            // JSON includes it.
            SettingPreferencesUtility.INSTANCE.get(contextRef.get()).edit().putString("CustomLandingBundle",
                    gson.toJson(intent.getExtras()))
                    .commit();
            // Reading getComponent relies on the intent naming its class explicitly; every intent
            // this activity builds is constructed with a target class.
            SettingPreferencesUtility.INSTANCE.get(contextRef.get()).edit().putString("CustomLandingClass",
                    intent.getComponent()
                            .getClassName()).commit();
        }
        // The parent launch always runs, whether or not the launch was recorded.
        super.startActivity(intent);
    }
}
