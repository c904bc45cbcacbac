/*
 * Routes an opened or tapped link to the in-app screen that matches it. The constructor captures
 * the launching Intent, its extras and two preference stores. handleLinkifyText reads the Intent's
 * data URI, may swap it through Cache.shourtcutUrlMap, then tests it against a long ordered chain
 * of path patterns; the first match builds an Intent and starts an activity. Links on the
 * configured domain.server are matched by path; other links are checked for mention, sender, team,
 * recipient, audience, hashtag and custom-scheme forms, and the rest go to showCustomTab. For
 * search links to be answered in place, setMASearchListener must be called before
 * handleLinkifyText.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.OrgUserCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.AttachmentDownloadView;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.DashboardWebView;
import com.ms.engage.ui.DepartmentListViewKt;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.GroupFilterList;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.IdeaListView;
import com.ms.engage.ui.LocationDetailsScreen;
import com.ms.engage.ui.LocationScreen;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MediaGalleryListActivity;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.NotesDetailsViewKt;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.PostListView;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectFilterList;
import com.ms.engage.ui.ProjectListViewKt;
import com.ms.engage.ui.QuizActivity;
import com.ms.engage.ui.QuizPlayerList;
import com.ms.engage.ui.SelfProfileView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.SurveyActivity;
import com.ms.engage.ui.TaskListNewScreen;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.ui.feed.greeting.GreetingActivity;
import com.ms.engage.ui.feed.questions.QuestionsActivity;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity;
import com.ms.engage.ui.hashtag.SelectedHashTagActivity;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.library.LibraryActivity;
import com.ms.engage.ui.orgchart.OrgChartActivity;
import com.ms.engage.ui.people.ColleaguesListView;
import com.ms.engage.ui.search.MASearchListener;
import com.ms.engage.ui.search.MASearchView;
import com.ms.engage.ui.todos.ToDoListActivity;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.ui.trackers.TrackersListView;
import com.ms.engage.ui.vault.VaultActivity;
import com.ms.engage.ui.wikis.WikiListView;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import ms.imfusion.model.BaseGridModel;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

public class LinkifyWithMangoApps {

    /**
     * Used to build the Intents and start most activities. Many branches also cast it to
     * BaseActivity or FeedDetailsView, so behaviour depends on which screen created this handler,
     * and a cast fails if the screen is not that type.
     */
    private Context context;
    /**
     * The launching Intent. Its data URI is the link to route, and its extras supply the key, the
     * direct-message-search flag and the optional title read during routing.
     */
    private Intent intent;
    /**
     * Copied from the isDirectMessageSearch extra, false when absent. It is forwarded only to the
     * feed detail screen opened for /mlink/feed/ links.
     */
    boolean directMessageSearch;
    /**
     * The "key" extra, possibly null. It is read only where a grid model is looked up by this name
     * and repointed at a profile link.
     */
    String intentKey;
    /**
     * Snapshot of the open_in_app_browser setting, taken once in the constructor, with the
     * openInAppBrowser boolean resource as the default. A later change to the setting is not seen
     * by an existing instance. showCustomTab reads it only when the forceOpenInAppBrowser resource
     * is false.
     */
    boolean openInAppBrowser;
    /**
     * Preference store with two uses. It restores the domain and server when the static Engage
     * values are blank. It is also written to reset list positions and filters for project, group,
     * post and LMS links.
     */
    SharedPreferences pulsePreferences;


    /**
     * Reads every extra and both preference values here, once. The Intent must therefore already
     * carry its extras when the handler is created, and later changes to them are ignored.
     */
    public LinkifyWithMangoApps(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        intentKey = intent.getStringExtra("key");
        directMessageSearch = this.intent.getBooleanExtra("isDirectMessageSearch",false);
        openInAppBrowser = SettingPreferencesUtility.INSTANCE.get(context).getBoolean
                ("open_in_app_browser",context.getResources().getBoolean(R.bool.openInAppBrowser));
        pulsePreferences = PulsePreferencesUtility.INSTANCE.get(context);
    }

    /**
     * Builds the chooser screen for a projectId link of the form feedId:..., passing the class
     * marker MultipleTeamList and the feed id. handleLinkifyText calls it only after the
     * domain-admin-or-own-feed check passes.
     */
    private Intent buildTeamListIntent(String feedId) {
        Intent teamListIntent = new Intent(context, ChooseHashTagsActivity.class);
        teamListIntent.putExtra("class", "MultipleTeamList");
        teamListIntent.putExtra("feedID", feedId);
        return teamListIntent;
    }

    /**
     * True only when FeedsCache holds the feed and its fromUserId equals the current user's id
     * from Utility.getFelixID. A feed that is not cached counts as not owned, so a non-admin then
     * gets no team-list chooser.
     */
    private boolean isOwnFeed(String feedId) {
        Feed feed = FeedsCache.getInstance().getFeed(feedId);
        return feed != null && feed.fromUserId.equals(Utility.getFelixID(context));
    }

    /**
     * Compares the trimmed URL's host, ignoring case, with exactly domain + "." + server. A URL
     * that only contains that text in its path or query fails, and so does a URL with no parsable
     * host. The result gates adding the session token to /ss/ and /vc/ links.
     */
    private boolean isEngageServerUrl(String url) {
        String host = Uri.parse(url.trim()).getHost();
        return host != null && host.equalsIgnoreCase(Engage.domain.trim() + "." + Engage.url.trim());
    }

    /**
     * True when the URL is neither of the two widget_init sign-in forms nor the stream embed
     * login. Those three are kept out of the shortcut replacement, so they always reach their own
     * BaseWebView branches unchanged.
     */
    private boolean isNonWidgetUrl(String url) {
        return !url.contains("/oauth2/widget_init?provider=M&from=OFFICE365_WIDGET&location=")
                && !url.contains("/widget_init?provider=G&from=GOOGLE_WIDGET")
                && !url.contains("https://web.microsoftstream.com/embed/login");
    }

    /**
     * Opens the current user's own profile when the id equals Engage.felixId, otherwise the
     * colleague's. A guest user gets no screen at all. Unlike the link branches in
     * handleLinkifyText, it passes FROM_LINK as false. The mention, sender and recipient link
     * forms use it.
     */
    private void openProfile(String felixId) {
        Intent intent = null;
        // Runs before the guest and self checks, so the colleague action list in Cache is rebuilt
        // even when no profile opens.
        Cache.getInstance().buildColleaguesActionList(context);
        if (felixId.equals(Engage.felixId)) {
            if(!Engage.isGuestUser){
                intent = new Intent(context, SelfProfileView.class);
            }
        } else {
            if(!Engage.isGuestUser){
                intent = new Intent(context, ColleagueProfileView.class);
            }
        }
        if (intent != null) {
            intent.putExtra("FROM_LINK", false);
            intent.putExtra("felixId", felixId);
            intent.putExtra("following", "");
            intent.putExtra("currentTabNumber", 1);
            if (context instanceof BaseActivity)
                ((BaseActivity) (context)).isActivityPerformed = true;
            context.startActivity(intent);
        }
    }

    /**
     * True for the recent-search, saved-search and plain search mlink paths. The literals are
     * already lowercase and the URL is only trimmed, not lowercased, so the match is
     * case-sensitive.
     */
    public static boolean isMangoSearchMLink(String url){
        return url.trim().contains("/mlink/recent_search/".toLowerCase()) ||
                url.trim().contains("/mlink/saved_search/".toLowerCase()) || url.trim().contains("/mlink/search/".toLowerCase());
    }

    /**
     * Treats an id segment from an mlink URL as Base64 and returns it decoded as UTF-8 text. When
     * the segment is not valid Base64, Base64.decode throws IllegalArgumentException; the method
     * then logs the stack trace and returns the input unchanged, so an undecodable segment is
     * passed on as it arrived.
     */
    public String getBase64DecodedString(String base64EncodedString){
        try {
            // Decoding string
            byte[] data = Base64.decode(base64EncodedString,  Base64.DEFAULT);
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return base64EncodedString;
    }

    /**
     * Returns true when a branch consumes the link, including branches where a guest check or a
     * disabled feature flag means nothing opens. It returns false for mailto and tel links, for
     * empty URLs, and in a few branches whose required id or query value is missing or cannot be
     * split out. Order matters: the first matching condition wins, so a more specific path must
     * stay ahead of any broader pattern that also matches it.
     */
    public boolean handleLinkifyText() {
        // A link must be present, because a missing data URI makes this line throw before any
        // routing happens.
        String link = intent.getData().toString();
        String url = link.trim();
        Log.w("LWM", "url: " + url);

        // A shortcut entry replaces the URL only when its mapped value is non-empty. Before the
        // swap, the last path segment of the original URL is stored in Cache.tempProjectName. A
        // URL ending in /reports stores "reports"; a URL ending in a slash stores an empty string.
        if (isNonWidgetUrl(url) && Cache.shourtcutUrlMap.containsKey(url) && !Cache.shourtcutUrlMap.get(url).isEmpty()) {
            if (url.lastIndexOf('/') != -1) {
                Cache.tempProjectName = url.substring(url.lastIndexOf('/') + 1, url.length());
            }
            url = Cache.shourtcutUrlMap.get(url);
            Log.w("LWM", "replace url: " + url);
        }


        if (url != null && url.startsWith("engageschemea://")) {
            Intent WebViewIntent = new Intent(context, BaseWebView.class);
            WebViewIntent.putExtra("url", url);
            if (intent.getExtras() != null && intent.getExtras().containsKey("title"))
                WebViewIntent.putExtra("headertitle", intent.getExtras().getString("title"));
            WebViewIntent.putExtra("url", url);
            if (context instanceof BaseActivity) ((BaseActivity) (context)).isActivityPerformed = true;
            context.startActivity(WebViewIntent);
            return true;
        }


        String projectID = "";
        if (Engage.domain == null || Engage.domain.trim().length() == 0 ||
                Engage.url == null || Engage.url.trim().length() == 0) {
            Engage.domain = pulsePreferences.getString("domain", "");
            Engage.url = pulsePreferences.getString("server_url", "");
            Constants.JSON_GET_URL = "https://" + Engage.domain + "." + Engage.url + "/api/";
        }

        // Returning false leaves mail and phone links to the caller's own handling.
        if (url.startsWith("mailto") || url.startsWith("tel"))
            return false;
        // The tracker name is everything after the first slash, so "trackerName/Sales" opens the
        // tracker view for "Sales". The context must be a BaseActivity for this cast.
        if (url.startsWith("trackerName/")) {
            int indexOfSlash = url.indexOf('/');
            String trackerName = url.substring(indexOfSlash + 1);
            UiUtility.openTrackerView(trackerName, (BaseActivity) context);
            return true;
        }

        //condition to check project or others
        if (url.trim().toLowerCase().contains((Engage.domain.trim() + "." + Engage.url.trim()).trim().toLowerCase())) {
            // The enclosing test lowercases both sides and only requires the domain.server text
            // somewhere in the URL, not as its host. Most mlink branches inside it drop the query
            // string, then Base64-decode the last path segment as the id. For
            // "/mlink/feed/<encoded>?ref=x", only the encoded segment is kept, decoded and opened
            // as a post in the feed detail screen.
            if (url.trim().contains("/mlink/feed/".toLowerCase())) {
                //Deep link to open post
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // The decoded id goes to FeedDetailsView as feedId with FROM_LINK true. When the
                // handler was created for a direct message search, that flag is forwarded as well.
                String postId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                Intent feedIntent = new Intent(context, FeedDetailsView.class);
                feedIntent.putExtra("feedId", postId);
                if(directMessageSearch)
                    feedIntent.putExtra("isDirectMessageSearch",true);
                feedIntent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(feedIntent);
                return true;
            }  else if (url.trim().contains("/mlink/quiz/".toLowerCase())) {
                //Deep link to open quiz
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // Opens QuizActivity with an empty quizFeedID, so the quiz is identified only by
                // the decoded id.
                String quizId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                Intent intent = new Intent(context, QuizActivity.class);
                intent.putExtra("quizID", quizId);
                intent.putExtra("FROM_LINK", true);
                intent.putExtra("quizFeedID", "");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            }else if (url.trim().contains("/mlink/survey/".toLowerCase())) {
                //Deep link to open survey
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // Survey links follow the quiz shape exactly, including the empty quizFeedID
                // extra, but open SurveyActivity under surveyID.
                String surveyId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                Intent intent = new Intent(context, SurveyActivity.class);
                intent.putExtra("surveyID", surveyId);
                intent.putExtra("FROM_LINK", true);
                intent.putExtra("quizFeedID", "");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (url.trim().contains("mlink/task/".toLowerCase())) {
                //Deep link to open task
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // The task path is matched without a leading slash, and AdvancedTaskDetails
                // receives the decoded id as task_id.
                String taskId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                Intent intent = new Intent(context, AdvancedTaskDetails.class);
                intent.putExtra("task_id", "" + taskId);
                intent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (isMangoSearchMLink(url)) {
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                String searchText = url.substring(url.lastIndexOf('/') + 1);

                if (searchListener!=null){
                    searchListener.searchFor(searchText);
                }
                else  if(ConfigurationCache.isSolrBaseSearch) {
                    Intent searchItent = new Intent(context, MASearchView.class);
                    searchItent.putExtra("search_data", "" + searchText);
                    searchItent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(searchItent);
                }else{
                    Intent searchIntent = new Intent(context, BaseWebView.class);
                    searchIntent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/mobile/search/index");
                    searchIntent.putExtra("forceHeaderBack", true);
                    searchIntent.putExtra("headertitle", "");
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(searchIntent);
                }

                return true;
            } else if (url.trim().contains("/mlink/post/".toLowerCase()) || url.trim().contains("/mlink/pd/".toLowerCase())
            || url.trim().contains("/mlink/rp/".toLowerCase())) {
                // Podcast posts are recognised by type=podcast before the query is stripped. This
                // branch starts no screen: it shows a loading dialog on the current BaseActivity
                // instance and requests the podcast metadata for the decoded id.
                if (url.contains("type=podcast")) {
                    //Deep link to open podcast
                    if (url.contains("?"))
                        url = url.substring(0, url.indexOf("?"));
                    String podcastId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                    ProgressDialogHandler.show((FragmentActivity) BaseActivity.getBaseInstance().get(),
                            context.getString(R.string.loading), false, false, "5121");
                    RequestUtility.getPodCastMetaData(podcastId);
                    return true;
                }
                //Deep link to open post
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                String newsDeskPostId = "";
                // A review link is shaped /mlink/rp/<post>/<feed>. Its decoded last segment
                // becomes the review feed id, and the URL is shortened so the next line reads the
                // post segment. Pd and rp links are both marked as drafts with extraParams
                // type=draft. Only rp links also set isForReview and pass postReviewFeedId.
                if (url.contains("/mlink/rp/")) {
                    // review links carry the encoded feed id as the last segment
                    String encodedFeedId = url.substring(url.lastIndexOf('/') + 1);
                    url = url.substring(0, url.lastIndexOf('/'));
                    newsDeskPostId = getBase64DecodedString(encodedFeedId);
                }
                String postId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1));
                Intent newsDeskIntent = new Intent(context, NewReaderPostDetailActivity.class);
                newsDeskIntent.putExtra("id", postId);
                newsDeskIntent.putExtra("isFromLink", true);
                newsDeskIntent.putExtra("post_type", "P");
                newsDeskIntent.putExtra("showHeaderBar", true);
                // isDraft is tested on the shortened URL. It still contains /mlink/pd/ or
                // /mlink/rp/ because only the final segment was removed.
                newsDeskIntent.putExtra("isDraft", url.contains("/mlink/pd/") || url.contains("/mlink/rp/"));
                newsDeskIntent.putExtra("isForReview", url.contains("/mlink/rp/"));
                if (url.contains("/mlink/pd/")){
                    newsDeskIntent.putExtra("extraParams", "type=draft");
                }if (url.contains("/mlink/rp/")){
                    newsDeskIntent.putExtra("extraParams", "type=draft");
                    newsDeskIntent.putExtra("postReviewFeedId", newsDeskPostId);
                }
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(newsDeskIntent);
                return true;
            }else if (url.trim().contains("/mlink/wiki/".toLowerCase())) {
                //Deep link to open wiki
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // Wiki links reuse the reader detail screen with post type W and an empty feed_id,
                // where post links use type P.
                String wikiId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                Intent wikiIntent = new Intent(context, NewReaderPostDetailActivity.class);
                wikiIntent.putExtra("id", wikiId);
                wikiIntent.putExtra("isFromLink", true);
                wikiIntent.putExtra("post_type", "W");
                wikiIntent.putExtra("showHeaderBar", true);
                wikiIntent.putExtra("feed_id", "");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(wikiIntent);
                return true;
            }  else if (url.trim().contains("/mlink/site_page/".toLowerCase()) || url.trim().contains("/intranet/pages/".toLowerCase())) {
                    //Deep link to open page
                    if (url.contains("?"))
                        url = url.substring(0, url.indexOf("?"));
                    // A /mlink/site_page/ link carries a Base64 id, while an /intranet/pages/ URL
                    // carries the plain page id, so only the first form is decoded.
                    String pageIdRaw = url.substring(url.lastIndexOf('/') + 1);
                    String pageId = url.contains("/mlink/")? getBase64DecodedString(pageIdRaw) : pageIdRaw;
                    Intent pageIntent = new Intent(context, PageDetailActivity.class);
                    pageIntent.putExtra("id", pageId);
                    pageIntent.putExtra("isFromLink", true);
                    pageIntent.putExtra("post_type", "C");
                    pageIntent.putExtra("showHeaderBar", true);
                    pageIntent.putExtra("url", "");
                    pageIntent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(pageIntent);
                    return true;
            }
            else if (url.trim().contains("/mlink/event/".toLowerCase())) {
                //Deep link to open event
                Intent intent = new Intent(context, RoosterReactActivity.class);
                if(url.contains("?"))
                url = url.substring(0, url.indexOf("?"));
                // The query is dropped before the id is decoded, and the shortened URL is also
                // passed as the url extra. The event activity starts with FLAG_ACTIVITY_NEW_TASK,
                // the showeventdetails screen type and an empty organizer name.
                String eventId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));

                intent.putExtra("url", url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("eventID", eventId);
                intent.putExtra("screenType", "showeventdetails");
                intent.putExtra("OrganizerName", "");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            }else if (url.trim().contains("/mlink/idea/".toLowerCase())) {
                //Deep link to open idea
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                String feedId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                Intent intent = null;
                // If Utility.isLatestServer returns 1, the idea opens in IdeaDetailView under
                // "id". Any other value falls back to the generic feed detail screen under
                // "feedId", with FROM_LINK set.
                if (Utility.isLatestServer(context) == 1) {
                    intent = new Intent(context, IdeaDetailView.class);
                    intent.putExtra("id", feedId);
                } else {
                    intent = new Intent(context, FeedDetailsView.class);
                    intent.putExtra("feedId", feedId);
                    intent.putExtra("FROM_LINK", true);
                }

                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            }else if (url.trim().contains("/mlink/idea_session/".toLowerCase())) {
                //Deep link to open idea campaign
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // Uses the same server check as idea links to choose between
                // IdeaCampaignDetailActivity and the feed detail screen.
                String feedId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                Intent intent = null;
                if (Utility.isLatestServer(context) == 1) {
                    intent = new Intent(context, IdeaCampaignDetailActivity.class);
                    intent.putExtra("id", feedId);
                } else {
                    intent = new Intent(context, FeedDetailsView.class);
                    intent.putExtra("feedId", feedId);
                    intent.putExtra("FROM_LINK", true);
                }
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if ((url.contains("teams/group/") &&
                    !url.contains("/user/teams/group/index".toLowerCase()) &&
                    !url.contains("/user/teams/group/all_projects".toLowerCase()) &&
                    !url.toLowerCase().contains("/user/teams/group/info?project_id".toLowerCase()) &&
                    !url.toLowerCase().contains("/teams/group/chats_history".toLowerCase()) &&
                    !url.toLowerCase().contains("user/group/get_all_posts/".toLowerCase()) &&
                    !url.toLowerCase().contains("user/teams/group/get_all_posts?".toLowerCase()) &&!
                    url.toLowerCase().contains("/pulse/user/teams/group/member_list_view?".toLowerCase()) && !
                    url.toLowerCase().contains("/user/teams/group/uploaded_files?project_id=".toLowerCase())
                    || (url.contains("mlink/group"))) && !
                    url.contains("category_id=")) {
                // The condition above groups as: teams/group/ with none of the excluded group
                // subpages, or any mlink/group link. Either way, a category_id= parameter sends
                // the URL on to later branches. The excluded subpages have their own branches
                // further down, so a new group subpage link must be excluded here or it will be
                // caught by this branch.
                if (url.contains("teams/group/"))
                    projectID = Utility.getParameterFromURL(url).get("project_id");
                else {
                    // For mlink/group links the query is dropped. A trailing name=value form takes
                    // the text after the last '='. Otherwise the last segment is Base64-decoded
                    // and kept only if it parses as a long. A segment decoding to "123" gives team
                    // 123; one decoding to non-numeric text leaves projectID as the empty string.
                    String groupID = "";
                    if (url.contains("?"))
                        url = url.substring(0, url.indexOf("?"));
                    if (url.contains("=") && !url.endsWith("="))
                        projectID = url.substring(url.lastIndexOf('=') + 1, url.length());
                    else {
                        String encodedText = url.substring(url.lastIndexOf('/') + 1, url.length());
                        groupID = getBase64DecodedString(encodedText);
                        try {
                            Long.parseLong(groupID);
                            projectID = groupID;
                        } catch (Exception e) {
                        }
                    }
                }
                // There are three outcomes. A null id, which comes from a teams/group/ URL without
                // a project_id parameter, opens the group list. An empty id opens the link itself
                // in BaseWebView. Any other id opens ProjectDetailsView, and on server version
                // 13.00 a teams/group/ link also asks that screen to open the team feeds.
                if (projectID == null) {
                    // redirect to team List
                    Intent groupListIntent = new Intent(context, GroupListViewKt.class);
                    groupListIntent.putExtra("FROM_LINK", true);
                    groupListIntent.putExtra("whichTeam", "GRP");
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(groupListIntent);
                    return true;
                } else if (projectID.isEmpty()) {
                    if (url.length() != 0) {
                        showBaseWebView(url);
                        return true;
                    }
                    return false;
                } else {
                    final Intent projectIntent = new Intent(context, ProjectDetailsView.class);
                    projectIntent.putExtra("projectId", projectID);
                    projectIntent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    if (Utility.isServerVersion13_00(context) && url.contains("teams/group/"))
                        projectIntent.putExtra("openTeamFeeds",true);
                    context.startActivity(projectIntent);
                    return true;
                }
            } else if ((url.contains("teams/project_teams/profile_view?project_id=") || url.contains("mlink/project")) && !url.contains("category_id=")) {
                // Project links follow the group rule. profile_view?project_id= URLs read the
                // parameter; mlink/project links use a trailing '=' value or a numeric
                // Base64-decoded segment. A null, empty or real id then leads to the project list,
                // a web view or the team screen.
                if (url.contains("teams/project_teams/profile_view?project_id="))
                    projectID = Utility.getParameterFromURL(url).get("project_id");
                else {
                    String groupID = "";
                    if (url.contains("?"))
                        url = url.substring(0, url.indexOf("?"));
                    if (url.contains("=") && !url.endsWith("="))
                        projectID = url.substring(url.lastIndexOf('=') + 1, url.length());
                    else {
                        String encodedText = url.substring(url.lastIndexOf('/') + 1, url.length());
                        groupID = getBase64DecodedString(encodedText);
                        try {
                            Long.parseLong(groupID);
                            projectID = groupID;
                        } catch (Exception e) {
                        }
                    }
                }
                if (projectID == null) {
                    // redirect to team List
                    Intent prjIntent = new Intent(context, ProjectListViewKt.class);
                    prjIntent.putExtra("FROM_LINK", true);
                    prjIntent.putExtra("whichTeam", "PRJ");
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(prjIntent);
                    return true;
                } else if (projectID.isEmpty()) {
                    if (url.length() != 0) {
                        showBaseWebView(url);
                        return true;
                    }
                    return false;
                } else {
                    Intent projectIntent = new Intent(context, ProjectDetailsView.class);
                    projectIntent.putExtra("projectId", projectID);
                    projectIntent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    if (Utility.isServerVersion13_00(context) && url.contains("teams/project_teams/profile_view?project_id="))
                        projectIntent.putExtra("openTeamFeeds",true);

                    context.startActivity(projectIntent);
                    return true;
                }
            } else if (!url.contains("user/teams/department/get_all_posts?") && (url.contains("teams/department/") || url.contains("mlink/department"))) {
                // Department links use the same rule as group and project links, but department
                // get_all_posts? URLs are kept out of this branch. openTeamFeeds is added only for
                // teams/department/ profile_view URLs on server version 13.00.
                if (url.contains("teams/department/"))
                    projectID = Utility.getParameterFromURL(url).get("project_id");
                else {
                    String groupID = "";
                    if (url.contains("?"))
                        url = url.substring(0, url.indexOf("?"));
                    if (url.contains("=") && !url.endsWith("="))
                        projectID = url.substring(url.lastIndexOf('=') + 1, url.length());
                    else {
                        String encodedText = url.substring(url.lastIndexOf('/') + 1, url.length());
                        groupID = getBase64DecodedString(encodedText);
                        try {
                            Long.parseLong(groupID);
                            projectID = groupID;
                        } catch (Exception e) {
                        }
                    }
                }
                if (projectID == null) {
                    // redirect to team List
                    Intent prjIntent = new Intent(context, DepartmentListViewKt.class);
                    prjIntent.putExtra("FROM_LINK", true);
                    prjIntent.putExtra("whichTeam", "DEP");
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(prjIntent);
                    return true;
                } else if (projectID.isEmpty()) {
                    if (url.length() != 0) {
                        showBaseWebView(url);
                        return true;
                    }
                    return false;
                } else {
                    Intent projectIntent = new Intent(context, ProjectDetailsView.class);
                    projectIntent.putExtra("projectId", projectID);
                    projectIntent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    if (Utility.isServerVersion13_00(context) && url.contains("teams/department/") && url.contains("profile_view"))
                        projectIntent.putExtra("openTeamFeeds",true);
                    context.startActivity(projectIntent);
                    return true;
                }
            } else if (url.contains("/teams/department/")) {
                // Reached only by a /teams/department/ URL the previous condition rejected, that
                // is, one also containing user/teams/department/get_all_posts?. It reads
                // project_id from the query and applies the same null, empty or id outcomes.
                projectID = Utility.getParameterFromURL(url).get("project_id");
                if (projectID == null) {
                    // redirect to team List
                    Intent prjIntent = new Intent(context, DepartmentListViewKt.class);
                    prjIntent.putExtra("FROM_LINK", true);
                    prjIntent.putExtra("whichTeam", "DEP");
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(prjIntent);
                    return true;
                } else if (projectID.isEmpty()) {
                    if (url.length() != 0) {
                        showBaseWebView(url);
                        return true;
                    }
                    return false;
                } else {
                    Intent projectIntent = new Intent(context, ProjectDetailsView.class);
                    projectIntent.putExtra("projectId", projectID);
                    projectIntent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    if (Utility.isServerVersion13_00(context) && url.contains("teams/department/") && url.contains("profile_view"))
                        projectIntent.putExtra("openTeamFeeds",true);
                    context.startActivity(projectIntent);
                    return true;
                }
            } else if (url.contains("/mlink/form/".toLowerCase())) {
                //Deep link to open form
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // The decoded form id builds a mobile forms page on the configured host, opened in
                // BaseWebView. The header is the application name, falling back to projectID,
                // which on this path is still its initial empty string.
                String formId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                String weburl = "https://" + Engage.domain + "." + Engage.url + "/mobile/forms/" + formId;
                Intent intent = new Intent(context, BaseWebView.class);
                intent.putExtra("url", weburl);
                intent.putExtra("FROM_LINK", true);
                String header = Utility.getApplicationName(context);
                intent.putExtra("headertitle", (header != null) ? header : projectID);
                intent.putExtra("showHeaderBar", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (url.trim().contains("/mlink/user/".toLowerCase()) || url.trim().contains("/user/profile/")) {
                //Deep link to open user profile
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // /mlink/user/ ids are Base64-decoded; /user/profile/ ids are used as they are.
                // Comparing the id with Engage.felixId picks the self or colleague profile. A
                // guest user gets nothing opened, but the link still counts as handled.
                String rawFelixId = url.substring(url.lastIndexOf('/') + 1, url.length());
                String felixId = (url.trim().contains("/mlink/user/"))
                        ? getBase64DecodedString(rawFelixId)
                        : rawFelixId;

                Intent userProfileIntent = null;
                if (felixId.equals(Engage.felixId)) {
                    if(!Engage.isGuestUser) {
                        userProfileIntent = new Intent(context, SelfProfileView.class);
                    }
                } else {
                    if(!Engage.isGuestUser) {
                        userProfileIntent = new Intent(context, ColleagueProfileView.class);
                    }
                }
                if (userProfileIntent != null) {
                    userProfileIntent.putExtra("felixId", felixId);
                    userProfileIntent.putExtra("FROM_LINK", true);
                    userProfileIntent.putExtra("following", "");
                    userProfileIntent.putExtra("currentTabNumber", 1);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(userProfileIntent);
                }
                return true;
            } else if (url.contains("/user/profile/profile_info/".toLowerCase())) {
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                //Deep link to open user profile
                String userId = url.substring(url.lastIndexOf('/') + 1, url.length());
                Intent userProfileIntent = null;
                Class clazz = null;
                if (userId.equals(Engage.felixId)) {
                    if(!Engage.isGuestUser){
                        userProfileIntent = new Intent(context, SelfProfileView.class);
                        clazz = SelfProfileView.class;
                    }
                } else {
                    if(!Engage.isGuestUser){
                        userProfileIntent = new Intent(context, ColleagueProfileView.class);
                        clazz = ColleagueProfileView.class;
                    }
                }
                if (intentKey != null && !intentKey.isEmpty()) {
                    BaseGridModel baseGridModel = Utility.getBaseGridModelByName(intentKey);
                    if (baseGridModel != null && baseGridModel.name.equalsIgnoreCase(intentKey)) {
                        String firstGridLink = baseGridModel.intentData.getString("url");
                        String firstGridParts[] = firstGridLink.split("/profile/");

                        final String profileLink = new StringBuilder().append(firstGridParts[0]).append("/profile/").append(userId).toString();
                        Cache.shourtcutUrlMap.put(firstGridLink, profileLink);

                        baseGridModel.intentData.putString("url", profileLink);
                        baseGridModel.actionClass = clazz;
                        baseGridModel.intentData.putBoolean("FROM_LINK", true);
                        baseGridModel.intentData.putString("ID_FROM_LINK", userId);
                    }
                }
                if (userProfileIntent != null) {
                    userProfileIntent.putExtra("felixId", userId);
                    userProfileIntent.putExtra("FROM_LINK", true);
                    userProfileIntent.putExtra("following", "");
                    userProfileIntent.putExtra("currentTabNumber", 1);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(userProfileIntent);
                }
                return true;
            } else if (url.contains("mlink/file/".toLowerCase())) {
                //Deep link to open document
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // The URL is cut at the first '?' and then at the first '&'. The last remaining
                // segment is decoded as the document id for AttachmentDownloadView.
                if (url.contains("&"))
                    url = url.substring(0, url.indexOf("&"));
                String docId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                Intent fileIntent = new Intent(context, AttachmentDownloadView.class);
                fileIntent.putExtra("doc_id", docId);
                fileIntent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(fileIntent);
                return true;
            } else if (url.contains("mlink/folder/".toLowerCase())) {
                //Deep link to open folder
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));

                // Folder links open DocsListActivity with the decoded folder id as intentDocId and
                // with showHeader set.
                String docId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                Intent docIntent = new Intent(context, DocsListActivity.class);

                docIntent.putExtra("intentDocId", docId);
                docIntent.putExtra("FROM_LINK", true);
                docIntent.putExtra("showHeader", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(docIntent);
                return true;
            } else if (url.contains("/user/document?folder=".toLowerCase())) {
                //case deep link of web to open document
                HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                // The web folder link names its folder in the folder query value, which is used
                // without decoding. This branch must stay before the broader /user/document
                // branch, which would otherwise take the link and decode the last segment instead.
                String docId = queryMap.get("folder");
                Intent docIntent = new Intent(context, DocsListView.class);
                docIntent.putExtra("intentDocId", docId);
                docIntent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(docIntent);
                return true;
            } else if (url.contains("/user/document".toLowerCase())) {
                //Deep link to open document
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // Other /user/document links drop the query and decode the last path segment as
                // the folder id for DocsListView.
                String docId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                Intent docIntent = new Intent(context, DocsListView.class);
                docIntent.putExtra("intentDocId", docId);
                docIntent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(docIntent);
                return true;
            } else if (url.contains("/user/teams/group/uploaded_files?project_id=".toLowerCase())) {
                // This team files link gets here because the group condition above excludes
                // uploaded_files?project_id= URLs. Without a project_id value nothing opens, but
                // true is still returned. The inner try only guards setting the extras.
                HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                if(queryMap.containsKey("project_id")){
                    Intent attachIntent = new Intent(context, ProjectDetailsView.class);
                    try {
                        if(url.contains("?") && queryMap.containsKey("project_id")){
                            projectID = queryMap.get("project_id");
                        }
                        attachIntent.putExtra("projectId", projectID);
                        attachIntent.putExtra("showFile", true);
                    } catch (Exception e) {
                    }
                    attachIntent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(attachIntent);
                }
                return true;
            } else if (url.contains("/user/todos/shared_box".toLowerCase())) {
                String user_id = "";
                //Deep link to open todos
                if (url.contains("?")) {
                    HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                    if (queryMap != null && queryMap.containsKey("user_id"))
                        user_id = queryMap.get("user_id");
                }

                final Intent toDoListIntent = new Intent(context, ToDoListActivity.class);

                if (user_id != null && !user_id.isEmpty())
                    toDoListIntent.putExtra("user_id", user_id);

                toDoListIntent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(toDoListIntent);
                return true;
            } else if (url.contains("/user/todos".toLowerCase())) {
                //Deep link to open todos
                int priority = -1;
                // Any priority query value is parsed as an int and passed on. -1 marks that none
                // was given, so the priority extra is left out.
                if (url.contains("?")) {
                    HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                    if (queryMap != null && queryMap.containsKey("priority"))
                        priority = Integer.parseInt(queryMap.get("priority"));
                }

                final Intent toDoListIntent = new Intent(context, ToDoListActivity.class);

                if (priority != -1)
                    toDoListIntent.putExtra("priority", priority);

                toDoListIntent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(toDoListIntent);
                return true;
            } else if (url.contains("/open_chat?user_id".toLowerCase())) {
                // Opens a one-to-one chat with the user named by the user_id query value. If that
                // colleague is cached with a conversation id, the compose screen gets conv_id;
                // when Cache does not yet know that conversation, a chat with two attendees, the
                // current user and the colleague, is registered first. A missing or empty user_id
                // returns false.
                String user_id = "";
                //Deep link to open chat conversation
                if (url.contains("?")) {
                    HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                    if (queryMap != null && queryMap.containsKey("user_id"))
                        user_id = queryMap.get("user_id");
                }
                if (user_id != null && !user_id.isEmpty()) {
                    final Intent composeIntent = new Intent(context, MAComposeScreen.class);
                    final EngageUser modelView = MAColleaguesCache.getColleague(user_id);
                    if (modelView != null) {
                        if (modelView.conversationId != null && modelView.conversationId.trim().length() != 0) {
                            if (Cache.getConversation(modelView.conversationId) == null) {
                                String[] attendees = new String[2];
                                attendees[0] = Utility.getFelixID(context);
                                attendees[1] = modelView.id;
                                Cache.getInstance().addChat(modelView.conversationId, attendees);
                            }
                            composeIntent.putExtra("conv_id", modelView.conversationId);
                        }
                    }
                    composeIntent.putExtra("colleague_felix_id", user_id);
                    composeIntent.putExtra("isNewConversation", false);
                    composeIntent.putExtra("fromInfo", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(composeIntent);
                    return true;
                } else {
                    return false;
                }
            } else if (url.contains("/pulse/user/files/document_viewer".toLowerCase())) {
                // A file_version_no query value is required; without it the method returns false.
                // The full URL is passed as version_url with the doc_id value, which is empty when
                // the query lacks it.
                String file_version_no = "";
                String doc_id = "";
                //Deep link to open specific file version
                if (url.contains("?")) {
                    HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                    if (queryMap != null && queryMap.containsKey("file_version_no"))
                        file_version_no = queryMap.get("file_version_no");
                    if (queryMap != null && queryMap.containsKey("doc_id"))
                        doc_id = queryMap.get("doc_id");
                }

                if (file_version_no != null && !file_version_no.isEmpty()) {
                    final Intent docViewerIntent = new Intent(context, AttachmentDownloadView.class);
                    docViewerIntent.putExtra("from_updated_version", true);
                    docViewerIntent.putExtra("version_url", url);
                    docViewerIntent.putExtra("doc_id", doc_id);
                    docViewerIntent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(docViewerIntent);
                    return true;
                } else {
                    return false;
                }
            } else if (url.trim().contains("mlink/office_location/".toLowerCase())) {
                //Deep link to open office location
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // Opens the location detail screen for the decoded location id with an empty name.
                String locationId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                Intent locationIntent = new Intent(context, LocationDetailsScreen.class);
                locationIntent.putExtra("locationID", locationId);
                locationIntent.putExtra("name", "");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(locationIntent);
                return true;
            } else if (url.trim().contains("/sites/office_locations".toLowerCase())) {
                //Deep link to open office locations
                Intent locationsIntent = new Intent(context, LocationScreen.class);
                locationsIntent.putExtra("name", "");
                // Everything after the '?' is forwarded unparsed as filter_locations for the
                // location list to apply.
                if (url.contains("?"))
                    locationsIntent.putExtra("filter_locations", url.substring(url.indexOf("?") + 1));
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(locationsIntent);
                return true;
            } else if (url.trim().contains("/user/overview/index".toLowerCase())) {
                //Deep link to open dashboard
                Intent dashboardIntent = new Intent(context, DashboardWebView.class);
                // The linked URL itself is not loaded. The mobile dashboard page on
                // Utility.getDomainUrl opens instead, titled with
                // ConfigurationCache.DashboardLabel.
                dashboardIntent.putExtra("url", "https://" + Utility.getDomainUrl(context) + "/mobile/pages/dashboard");
                dashboardIntent.putExtra("headertitle", ConfigurationCache.DashboardLabel);
                dashboardIntent.putExtra("from_side_navigation", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(dashboardIntent);
                return true;
            } else if (url.trim().contains("/user/private_messages".toLowerCase())) {

                //Deep link to open direct message
                final Intent directMessage = new Intent(context, DirectMessagesListView.class);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(directMessage);
                return true;
            } else if (url.toLowerCase().contains("/user/teams/project_teams/info".toLowerCase())) {
                //Deep link to open project
                Intent projectIntent = new Intent(context, ProjectDetailsView.class);
                // The project id comes from the project_id query value and stays empty when the
                // URL has none. If reading the query throws, the project list opens instead of a
                // team screen.
                try {
                    if (url.contains("?")) {
                        HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                        if (queryMap != null && queryMap.containsKey("project_id"))
                            projectID = queryMap.get("project_id");
                    }
                    projectIntent.putExtra("projectId", projectID);
                } catch (Exception e) {
                    projectIntent = new Intent(context, ProjectListViewKt.class);
                    projectIntent.putExtra("from_side_navigation", true);
                }
                projectIntent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(projectIntent);
                return true;
            } else if ((url.contains("/learn/courses/".toLowerCase())) && Constants.isLMSEnable && Utility.isServerVersion14_3(context)) {
                // Handled here only with Constants.isLMSEnable set and Utility.isServerVersion14_3
                // true; otherwise the link falls to later branches. The course id is the raw last
                // segment, not decoded. An empty id returns true without opening anything.
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                String courseId = url.substring(url.lastIndexOf('/') + 1, url.length());
                if (!courseId.isEmpty()) {
                    Intent courseDetailIntent = new Intent(context, CourseDetailsActivity.class);
                    courseDetailIntent.putExtra("courseId", courseId);
                    courseDetailIntent.putExtra("courseName", "");
                    courseDetailIntent.putExtra("IS_FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(courseDetailIntent);
                    return true;
                } else {
                    return true;
                }
            } else if ((url.contains("mlink/course/".toLowerCase())) && (Utility.isServerVersion14_3(context))) {
                if (url.contains("?"))
                    url = url.substring(0, url.indexOf("?"));
                // The mlink course form Base64-decodes its last segment and needs only the 14.3
                // server check, not the LMS flag.
                String encodedText = url.substring(url.lastIndexOf('/') + 1);
                String courseId = getBase64DecodedString(encodedText);
                Intent courseDetailIntent = new Intent(context, CourseDetailsActivity.class);
                courseDetailIntent.putExtra("courseId", courseId);
                courseDetailIntent.putExtra("courseName", "");
                courseDetailIntent.putExtra("IS_FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(courseDetailIntent);
                return true;
            } else if ((url.contains("/mlink/vault/".toLowerCase()) || url.contains("/user/vaults/".toLowerCase())) && (Utility.isServerVersion15_1(context))) {
                // No id is taken from the URL; VaultActivity opens with just IS_FROM_LINK. Both
                // link forms require Utility.isServerVersion15_1.
                final Intent vaultIntent = new Intent(context, VaultActivity.class);

                vaultIntent.putExtra("IS_FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(vaultIntent);
                return true;
            } else if (url.contains("user/chats".toLowerCase())) {
                //Deep link to open chat list
                Intent chatIntent = new Intent(context, MAChatListView.class);
                // The chat list opens at landing tab position 0, with IS_FROM_LINK instead of
                // FROM_LINK.
                chatIntent.putExtra("IS_FROM_LINK", true);
                chatIntent.putExtra("landing_tab_pos", 0);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(chatIntent);
                return true;
            } else if (url.trim().contains("/sites/peoples/people_directory".toLowerCase()) || url.trim().contains("/sites/peoples".toLowerCase())) {
                //Deep link to open people
                Intent peopleIntent = new Intent(context, ColleaguesListView.class);
                peopleIntent.putExtra("name", "");
                // An org_chart=true parameter switches to OrgChartActivity, clearing OrgUserCache
                // first and setting forTop. Otherwise any text after '?' is forwarded raw as
                // filter_users, and a URL without a query opens ColleaguesListView with no filter
                // extra.
                if (url.contains("org_chart=true")) {
                    peopleIntent = new Intent(context, OrgChartActivity.class);
                    OrgUserCache.INSTANCE.clear();
                    peopleIntent.putExtra("forTop", true);
                } else if (url.contains("?"))
                    peopleIntent.putExtra("filter_users", url.substring(url.indexOf("?") + 1));
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(peopleIntent);
                return true;
            } else if (url.toLowerCase().contains("/events/calendar?loc=T".toLowerCase())) {
                // Calendar links launch the same activity as event links, using the calendar
                // screen type in side-navigation mode.
                final Intent intentCalendar = new Intent(context, RoosterReactActivity.class);
                intentCalendar.putExtra("from_side_navigation", true);
                intentCalendar.putExtra("screenType", "calendar");
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intentCalendar);
                return true;
            } else if (url.toLowerCase().contains("/user/project?category_id=".toLowerCase())) {
                // The project_filter preference is reset to 0 with a synchronous commit. A
                // category_id value is stored in Cache.selectedProjectCategoryID, passed as
                // prjCatFilter, and MATeamsCache.allFilteredProjects is cleared. This branch
                // precedes the general /user/project branch, which would also match these URLs.
                final Intent intentProject = new Intent(context, ProjectFilterList.class);
                intentProject.putExtra("from_side_navigation", true);
                intentProject.putExtra("whichTeam", "PRJ");
                pulsePreferences.edit().putInt("project_filter", 0).commit();
                try {
                    HashMap<String, String> deepLinkMap = Utility.getParameterFromURL(url);
                    if (deepLinkMap.get("category_id") != null) {
                        Cache.selectedProjectCategoryID = deepLinkMap.get("category_id");
                        intentProject.putExtra("prjCatFilter", Cache.selectedProjectCategoryID);
                        MATeamsCache.allFilteredProjects.clear();
                    }
                } catch (Exception e) {
                }
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intentProject);
                return true;
            } else if (url.contains("/user/projectteam/get_all_posts/".toLowerCase())) {
                // The last path segment, held in a variable named domain, is the team id, so
                // "/user/projectteam/get_all_posts/15" opens team 15 on its posts.
                String domain = url.substring(url.lastIndexOf('/') + 1);
                Intent intentProject = new Intent(context, ProjectDetailsView.class);
                intentProject.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                intentProject.putExtra("projectId", domain);
                intentProject.putExtra("showHeaderBar", true);
                intentProject.putExtra("showPost", true);
                context.startActivity(intentProject);
                return true;
            } else if ((url.toLowerCase().contains("/user/project".toLowerCase()) && url.toLowerCase().contains("/calendars?forced_subview=month".toLowerCase())) ||
                    (url.toLowerCase().contains("user/projects".toLowerCase()) && url.toLowerCase().contains("/calendars".toLowerCase()))) {
                final Intent intentProject = new Intent(context, ProjectDetailsView.class);
                try {
                    // The team id is the segment right after /projects/, so
                    // ".../user/projects/31/calendars" gives "31". A URL without /projects/ throws
                    // inside the try, and the team screen then starts without a projectId.
                    String projectId =url.split("/projects/")[1].split("/")[0];
                    intentProject.putExtra("projectId", projectId);
                    intentProject.putExtra("openCalendar", true);
                } catch (Exception e) {
                }
                intentProject.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intentProject);
                return true;
            } else if (url.contains("/user/project") || url.contains("/user/allprojects") || url.contains("ce/pulse/user/teams/project_teams/projects")) {

                final Intent intentProject;
                String from;
                // The category_id value, or "0" when absent, goes to
                // Cache.selectedProjectCategoryID, and the filtered project cache is cleared. The
                // boolean extra's key, not its value, carries the scope: "all" for
                // /user/allprojects, "my" for every other URL matched here.
                intentProject = new Intent(context, ProjectListViewKt.class);
                intentProject.putExtra("from_side_navigation", true);
                try {
                    HashMap<String, String> deepLinkMap = Utility.getParameterFromURL(url);
                    Cache.selectedProjectCategoryID = (deepLinkMap.get("category_id") != null) ? deepLinkMap.get("category_id") : "0";
                    MATeamsCache.allFilteredProjects.clear();
                } catch (Exception e) {
                }

                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                if (url.contains("/user/allprojects")) from = "all";
                else from = "my";
                intentProject.putExtra(from, true);
                context.startActivity(intentProject);
                return true;
            } else if (url.contains("/user/teams/group/index") || url.contains("/user/teams/group/all_projects")) {
                //Deep link to open group
                String teamType;
                // Mirrors the project list branch. The category goes to
                // Cache.selectedGroupCategoryID with "0" as the default, and the extra key is
                // "all" for all_projects or "my" for index.
                Intent groupEnterprise = new Intent(context, GroupListViewKt.class);
                groupEnterprise.putExtra("from_side_navigation", true);
                try {
                    HashMap<String, String> deepLinkMap = Utility.getParameterFromURL(url);
                    Cache.selectedGroupCategoryID = (deepLinkMap.get("category_id") != null) ? deepLinkMap.get("category_id") : "0";
                    MATeamsCache.allFilteredProjects.clear();
                } catch (Exception e) {
                }

                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                if (url.contains("/user/teams/group/all_projects")) teamType = "all";
                else teamType = "my";
                groupEnterprise.putExtra(teamType, true);
                context.startActivity(groupEnterprise);
                return true;
            } else if (url.contains("/sites/departments")) {
                //Deep link to open departments
                Intent departmentEnterprise = new Intent(context, DepartmentListViewKt.class);
                // The category, "0" when absent, goes to Cache.selectedDepartmentCategoryID
                // without clearing the team cache. The list defaults to "all" and switches to "my"
                // only for a ?pf=my query.
                departmentEnterprise.putExtra("from_side_navigation", true);
                try {
                    HashMap<String, String> deepLinkMap = Utility.getParameterFromURL(url);
                    Cache.selectedDepartmentCategoryID = (deepLinkMap.get("category_id") != null) ? deepLinkMap.get("category_id") : "0";
                } catch (Exception e) {
                }
                String teamType = "all";
                if (url.contains("?pf=my")) teamType = "my";
                departmentEnterprise.putExtra(teamType, true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(departmentEnterprise);
                return true;
            } else if (url.toLowerCase().contains("/user/posts/new_index".toLowerCase())) {
                //Deep link to open posts
                if (AppManager.isPostEnable) {
                    Intent postEnterprise = new Intent(context, PostListView.class);
                    postEnterprise.putExtra("from_side_navigation", true);
                    pulsePreferences.edit().putInt("POST_SELECTED_POS", 0).commit();
                    try {
                        HashMap<String, String> deepLinkMap = Utility.getParameterFromURL(url);
                        if (deepLinkMap.get("category_id") != null) {
                            String postCatId = deepLinkMap.get("category_id");
                            postEnterprise.putExtra("postCatFilter", postCatId);
                            pulsePreferences.edit().putString("selected_post_category_id", postCatId).commit();
                        }
                    } catch (Exception e) {
                    }
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(postEnterprise);
                } else {
                    MAToast.makeText(context, context.getString(R.string.not_authorized), 0);
                }
                return true;
            } else if (url.toLowerCase().contains("/user/questions".toLowerCase())) {
                //Deep link to open questions
                if (AppManager.isMangoQuestions) {
                    Intent postEnterprise = new Intent(context, QuestionsActivity.class);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(postEnterprise);
                } else {
                    MAToast.makeText(context, context.getString(R.string.not_authorized), 0);
                }
                return true;
            } else if (url.toLowerCase().contains("/ce/pulse/user/teams/group/index?category_id=".toLowerCase())) {
                //Deep link to open group
                final Intent groupEnterprise = new Intent(context, GroupFilterList.class);
                groupEnterprise.putExtra("from_side_navigation", true);
                groupEnterprise.putExtra("whichTeam", "GRP");
                pulsePreferences.edit().putInt("group_filter", 0).commit();
                try {
                    HashMap<String, String> deepLinkMap = Utility.getParameterFromURL(url);
                    if (deepLinkMap.get("category_id") != null) {
                        Cache.selectedGroupCategoryID = deepLinkMap.get("category_id");
                        groupEnterprise.putExtra("prjCatFilter", Cache.selectedGroupCategoryID);
                        MATeamsCache.allFilteredProjects.clear();
                    }
                } catch (Exception e) {
                }
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(groupEnterprise);
                return true;
            } else if (url.toLowerCase().contains("ce/pulse/user/teams/project_teams/profile_view?project_id=".toLowerCase()) || url.toLowerCase().contains("user/teams/group/profile_view?".toLowerCase())) {
                //Deep link to open team feeds
                Intent intent = new Intent(context, ProjectDetailsView.class);
                try {
                    // The id runs from just after the last '=' to the last '&' if that '&' comes
                    // after it, else to the end. "...profile_view?project_id=42" gives "42". The
                    // screen is asked to open the team feeds.
                    int index = url.lastIndexOf("=");
                    projectID = url.substring(index + 1, url.lastIndexOf("&") != -1 && url.lastIndexOf("&") >= index ? url.lastIndexOf("&") : url.length());
                    intent.putExtra("projectId", projectID);
                    intent.putExtra("openTeamFeeds", true);
                } catch (Exception e) {
                }
                intent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (url.toLowerCase().contains("/user/team/".toLowerCase()) || (url.toLowerCase().contains("/user/group/".toLowerCase()) && !
                    url.contains("user/group/get_all_posts/".toLowerCase()) && !
                    url.contains("user/teams/group/get_all_posts?".toLowerCase()))) {
                final Intent intent = new Intent(context, ProjectDetailsView.class);
                try {
                    // The id runs from just after the last '/' to a later '&' or the end, so
                    // ".../user/team/9" gives "9". Group get_all_posts paths are excluded because
                    // they have their own posts branches further down.
                    int index = url.lastIndexOf("/");
                    projectID = url.substring(index + 1, url.lastIndexOf("&") != -1 && url.lastIndexOf("&") >= index ? url.lastIndexOf("&") : url.length());
                    intent.putExtra("projectId", projectID);
                    intent.putExtra("openTeamFeeds", true);
                } catch (Exception e) {
                }
                intent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (url.toLowerCase().contains("/calendars?forced_subview=month".toLowerCase())) {
                //Deep link to open team calendar
                final Intent intent = new Intent(context, ProjectDetailsView.class);
                try {
                    int index = url.lastIndexOf("/");
                    // The id is the second-to-last segment. In
                    // ".../user/project/77/calendars?forced_subview=month" the last '/' precedes
                    // "calendars" and the one before it precedes "77", giving "77".
                    projectID = url.substring(url.lastIndexOf("/", index - 1) + 1, index);
                    intent.putExtra("projectId", projectID);
                    intent.putExtra("openCalendar", true);
                } catch (Exception e) {
                }
                intent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (url.toLowerCase().contains("/user/members/".toLowerCase())) {
                //Deep link to open members
                Intent intent = new Intent(context, ProjectDetailsView.class);
                try {
                    int index = url.lastIndexOf("/");
                    // The members id stops at the last '?', so ".../user/members/55?tab=1" gives
                    // "55", and with no '?' it runs to the end.
                    projectID = url.substring(index + 1, url.lastIndexOf("?") != -1 ? url.lastIndexOf("?") : url.length());
                    intent.putExtra("projectId", projectID);
                    intent.putExtra("openMembers", true);
                } catch (Exception e) {
                }
                intent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (url.toLowerCase().contains("ce/pulse/user/teams/project_teams/member_list_view".toLowerCase()) ||
                    url.toLowerCase().contains("/pulse/user/teams/group/member_list_view?".toLowerCase())) {
                //Deep link to open members
                Intent intent = new Intent(context, ProjectDetailsView.class);
                try {
                    // The project_id query value selects the team whose member list opens. The
                    // group member_list_view form reaches this branch because the group condition
                    // above excludes it.
                    if(url.contains("?")) {
                        HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                        if (queryMap != null && queryMap.containsKey("project_id"))
                            projectID = queryMap.get("project_id");
                    }
                    intent.putExtra("projectId", projectID);
                    intent.putExtra("openMembers", true);
                } catch (Exception e) {
                }
                intent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            }else if (url.toLowerCase().contains("/user/teams/project_teams/uploaded_files?project_id=".toLowerCase())){
                Intent intent = new Intent(context, ProjectDetailsView.class);
                try {
                    // Team file links read project_id from the query and open the team screen on
                    // its files; the id stays empty when the parameter is absent.
                    if(url.contains("?")) {
                        HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                        if (queryMap != null && queryMap.containsKey("project_id"))
                            projectID = queryMap.get("project_id");
                    }
                    intent.putExtra("projectId", projectID);
                    intent.putExtra("showFile", true);
                } catch (Exception e) {
                }
                intent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (url.toLowerCase().contains("user/task/".toLowerCase()) && url.toLowerCase().endsWith("/conversation")) {
                //Deep link to open team tasks
                final Intent intent = new Intent(context, ProjectDetailsView.class);
                try {
                    // The team id is the segment right after user/task/, so
                    // ".../user/task/12/conversation" gives "12".
                    String ProjectID = url.split("user/task/".toLowerCase())[1].split("/")[0];
                    intent.putExtra("projectId", ProjectID);
                    intent.putExtra("showTask", true);
                } catch (Exception e) {
                }
                intent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (url.toLowerCase().contains("/user/task/new_index?".toLowerCase())) {
                HashMap<String, String> parameters = Utility.getURLQueryMap(url);
                // scope=person opens the user's own task list in TaskListNewScreen. Any other
                // scope opens the team tasks for the scope_id value, or for projectID, which is
                // still empty here, when scope_id is absent.
                if (parameters.containsKey("scope") && parameters.get("scope").equals("person")) {
                    //Deep link to open own task list
                    final Intent intent = new Intent(context, TaskListNewScreen.class);
                    intent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(intent);
                } else {
                    //Deep link to open team tasks
                    final Intent intent = new Intent(context, ProjectDetailsView.class);
                    try {
                        String projectIDNew = (url.contains("?") && parameters.containsKey("scope_id"))
                                ? parameters.get("scope_id")
                                : projectID;
                        intent.putExtra("projectId", projectIDNew);
                        intent.putExtra("showTask", true);
                    } catch (Exception e) {
                    }
                    intent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(intent);
                }
                return true;
            } else if (url.toLowerCase().contains("user/teams/project_teams/chats_history?project_id".toLowerCase()) || url.toLowerCase().contains("/teams/group/chats_history".toLowerCase())) {
                //Deep link to open team chat
                Intent intent = new Intent(context, ProjectDetailsView.class);
                try {
                    // Team chat history links read project_id from the query and open the team
                    // screen with showChat.
                    if(url.contains("?")) {
                        HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                        if (queryMap != null && queryMap.containsKey("project_id"))
                            projectID = queryMap.get("project_id");
                    }
                    intent.putExtra("projectId", projectID);
                    intent.putExtra("showChat", true);
                } catch (Exception e) {
                }
                intent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (url.toLowerCase().contains("/user/teams/project_teams/info?project_id".toLowerCase()) || url.toLowerCase().contains("/user/teams/group/info?project_id".toLowerCase()) ||
                    url.toLowerCase().contains("user/teams/department/info?project_id".toLowerCase())) {
                //Deep link to open team info
                Intent infoIntent = new Intent(context, ProjectDetailsView.class);
                try {
                    // Team info links read project_id from the query and open the team screen with
                    // showPage set.
                    if(url.contains("?")) {
                        HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                        if (queryMap != null && queryMap.containsKey("project_id"))
                            projectID = queryMap.get("project_id");
                    }
                    infoIntent.putExtra("projectId", projectID);
                    infoIntent.putExtra("showPage", true);
                } catch (Exception e) {
                }
                infoIntent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(infoIntent);
                return true;
            } else if ((url.toLowerCase().contains("/teams/project_teams/".toLowerCase()) && url.toLowerCase().contains("/ideas/ideas".toLowerCase()))) {
                //Deep link to open team ideas
                final Intent intent = new Intent(context, ProjectDetailsView.class);
                try {
                    // The team id sits between /project_teams/ and /ideas/ideas, so
                    // ".../teams/project_teams/7/ideas/ideas" gives "7".
                    String ProjectID = url.split("/project_teams/")[1].split("/ideas/ideas")[0];
                    intent.putExtra("projectId", ProjectID);
                    intent.putExtra("showIdea", true);
                } catch (Exception e) {
                }
                intent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (url.toLowerCase().contains("/user/recognitions/".toLowerCase())) {
                //Deep link to open recognition
                final Intent recognitionIntent = new Intent(context, RecognitionListView.class);
                recognitionIntent.putExtra("FROM_LINK", true);
                int headerNavigationIndex = 0;
                // A leaderboards URL selects header position 1; every other recognition link opens
                // at position 0.
                if (url.contains("leaderboards"))
                    headerNavigationIndex = 1;

                recognitionIntent.putExtra("header_pos", headerNavigationIndex);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(recognitionIntent);
                return true;
            } else if (url.toLowerCase().contains("/user/v2/media_gallery".toLowerCase()) || url.toLowerCase().contains("mlink/mg/".toLowerCase())) {
                //Deep link to open media gallery
                final Intent mediaGalleryIntent = new Intent(context, MediaGalleryListActivity.class);
                try {
                    int totalQuestion = -1;
                    boolean fromLink = false;
                    // When Utility.isServerVersion14_4 is false, only the media_types value is
                    // forwarded, as media_types=<value>. Otherwise the whole query, including its
                    // leading '?', is passed as filters. For mlink/mg/ links, the filter segment
                    // between the last '/' and any '?' is passed still encoded; it is decoded here
                    // only for the log line.
                    if (url.contains("?")) {
                        HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                        if (!Utility.isServerVersion14_4(context)) {
                            if (queryMap.containsKey("media_types"))
                                mediaGalleryIntent.putExtra("mediaGalleryFilters","media_types=" + queryMap.get("media_types"));
                        } else {
                            totalQuestion = url.indexOf("?");
                            mediaGalleryIntent.putExtra("mediaGalleryFilters",url.substring(totalQuestion));
                        }
                        totalQuestion = url.indexOf("?");
                        fromLink = true;
                    }if (url.toLowerCase().contains("mlink/mg/".toLowerCase())){
                        String encodedFiltersValue = (totalQuestion == -1) ? url.substring(url.lastIndexOf("/")+1) :
                                url.substring(url.lastIndexOf("/")+1,totalQuestion);
                        mediaGalleryIntent.putExtra("mediaGalleryEncodedFilters",encodedFiltersValue);
                        Log.e("LW::filters",getBase64DecodedString(encodedFiltersValue));
                        fromLink=true;
                    }

                    // FROM_LINK is true only when the URL had a query or an mg segment, so a bare
                    // media gallery path opens as an ordinary list.
                    mediaGalleryIntent.putExtra("FROM_LINK", fromLink);
                } catch (Exception e) {
                }
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(mediaGalleryIntent);
                return true;
            } else if (url.toLowerCase().contains("/user/media_gallery/".toLowerCase())) {
                //Deep link to open team media gallery
                final Intent intent = new Intent(context, ProjectDetailsView.class);
                try {

                    String projectName = "";
                    int totalQuestion = 0;
                    if (url.contains("?")) {
                        totalQuestion = url.indexOf("?");
                        HashMap<String, String> queryMap = Utility.getURLQueryMap(url);

                        if (queryMap.containsKey("media_types"))
                            intent.putExtra("mediaGalleryFilters",queryMap.get("media_types"));
                    }
                    // totalQuestion stays 0 when there is no query, since a '?' after a host
                    // cannot sit at index 0. The team id is the second-to-last path segment before
                    // any query: ".../user/media_gallery/88/all?media_types=image" gives "88" and
                    // forwards "image" as the filter.
                    if (totalQuestion == 0) {
                        int indexofslash = url.lastIndexOf("/");
                        if (indexofslash == -1) {
                            projectID = "";
                        } else {
                            projectName = url.substring(0, indexofslash);
                            projectID = url.substring(projectName.lastIndexOf("/") + 1, indexofslash);
                        }
                    } else {
                        int indexofslash = url.substring(0, totalQuestion).lastIndexOf("/");
                        if (indexofslash == -1) {
                            projectID = "";
                        } else {
                            projectName = url.substring(0, indexofslash);
                            projectID = url.substring(projectName.lastIndexOf("/") + 1, indexofslash);
                        }

                    }
                    intent.putExtra("projectId", projectID);
                    intent.putExtra("projectName", "");
                    intent.putExtra("showHeaderBar", true);
                    intent.putExtra("showMediaGallery",true);
                    intent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            } else if (url.toLowerCase().contains("mlink/note/".toLowerCase())) {
                Intent notesIntent = new Intent(context, NotesDetailsViewKt.class);
                try {
                    if (url.contains("?")){
                        url = url.substring(0, url.indexOf("?"));
                    }
                    // The decoded last segment is the note id; if extraction throws, the note
                    // screen still opens, without a noteId.
                    String noteId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1, url.length()));
                    notesIntent.putExtra("noteId",noteId);
                } catch (Exception e) {
                }
                notesIntent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(notesIntent);
                return true;
            } else if (url.toLowerCase().contains("/user/notes".toLowerCase())) {
                Intent notesIntent = new Intent(context, NotesListViewKt.class);
                notesIntent.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(notesIntent);
                return true;
            }else if (url.contains("/user/wikis/list".toLowerCase())) {
                //Deep link to open wiki
                Intent wikiIntent;
                HashMap<String, String> parametersForRedirection = Utility.getParameterFromURL(url);
                // An open parameter opens that wiki page directly in the reader screen with its
                // project_id. Without project_id, the wiki list opens only when
                // AppManager.isWorkSchedule is set; otherwise true is returned with nothing shown.
                // With project_id, the team screen opens on its wiki tab.
                if(parametersForRedirection.containsKey("open")){
                    wikiIntent = new Intent(context, NewReaderPostDetailActivity.class);
                    wikiIntent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    wikiIntent.putExtra("id",parametersForRedirection.get("open"));
                    wikiIntent.putExtra("projectID",parametersForRedirection.get("project_id"));
                    wikiIntent.putExtra("action","Wikis");
                    wikiIntent.putExtra("type",1);
                    wikiIntent.putExtra("post_type","W");
                    wikiIntent.putExtra("showHeaderBar",true);
                    wikiIntent.putExtra("isFromLink",true);
                    context.startActivity(wikiIntent);
                    return true;
                }else if(!parametersForRedirection.containsKey("project_id")){
                    if (!AppManager.isWorkSchedule) return true;
                    wikiIntent = new Intent(context, WikiListView.class);
                    wikiIntent.putExtra("FROM_LINK", true);
                    wikiIntent.putExtra("mode",parametersForRedirection.get("mode"));
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                }else{
                    wikiIntent = new Intent(context, ProjectDetailsView.class);
                    wikiIntent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    wikiIntent.putExtra("projectId",parametersForRedirection.get("project_id"));
                    wikiIntent.putExtra("projectName","");
                    wikiIntent.putExtra("showHeaderBar",true);
                    wikiIntent.putExtra("showWiki",true);
                }
                context.startActivity(wikiIntent);
                return true;

            } else if((url.contains("user/idea/all_ideas".toLowerCase())||
                    (url.contains("/user/idea_session".toLowerCase())))){
                Utility.getParameterFromURL(url);
                // The idea list opens only with AppManager.isMangoIdeas set; otherwise nothing
                // shows and no toast appears, yet the link counts as handled.
                if(AppManager.isMangoIdeas) {
                    final Intent ideasIntent = new Intent(context, IdeaListView.class);
                    ideasIntent.putExtra("FROM_LINK", true);

                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(ideasIntent);
                }
                return true;
            } else if (url.contains("/user/greetings".toLowerCase())) {
                //Deep link to open greetings
                if(AppManager.isMangoGreeting) {
                    final Intent greetingIntent = new Intent(context, GreetingActivity.class);
                    greetingIntent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(greetingIntent);
                }
                return true;
            } else if((url.contains("/user/teams/project_teams/get_all_posts?".toLowerCase()) ||
                    (url.contains("user/teams/group/get_all_posts?".toLowerCase())) ||
                    (url.contains("user/teams/department/get_all_posts?".toLowerCase())))){
                HashMap<String, String> queryMap = Utility.getParameterFromURL(url);

                // The team posts tab opens for the project_id parameter. Without that parameter
                // the method returns false so the caller can handle the link.
                if(queryMap.containsKey("project_id")){
                    Intent intent = new Intent(context, ProjectDetailsView.class);
                    intent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    intent.putExtra("projectId",queryMap.get("project_id"));
                    intent.putExtra("showHeaderBar",true);
                    intent.putExtra("showPost",true);
                    context.startActivity(intent);
                    return  true;
                }
                return false;
            } else if((url.contains("user/group/get_all_posts/".toLowerCase()) ||(url.contains("department/get_all_posts/".toLowerCase())))) {
                try{
                    // Everything after /get_all_posts/, including any query, is taken as the team
                    // id. "user/group/get_all_posts/5" gives "5". If the split fails, false is
                    // returned.
                    String groupID = url.split("/get_all_posts/")[1];
                    Intent intent = new Intent(context, ProjectDetailsView.class);
                    intent.putExtra("FROM_LINK", true);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    intent.putExtra("projectId",groupID);
                    intent.putExtra("showHeaderBar",true);
                    intent.putExtra("showPost",true);
                    context.startActivity(intent);
                    return  true;
                }catch (Exception e){
                    return false;
                }

            }else if((url.contains("/tracker/share/".toLowerCase())||(url.contains("/user/v2/tracker/data".toLowerCase())))){
                HashMap<String, String> queryMap = Utility.getParameterFromURL(url);
                // The shared tracker path is rewritten to its mobile counterpart for display,
                // while the untouched link is kept as original_url. The tracker id comes from the
                // id parameter, or is empty, and UiUtility extracts the entry id from the original
                // URL.
                String trackerIdFromShare = queryMap.containsKey("id")? queryMap.get("id") : "";
                String trackerUrl = "";
                if(url.contains("/tracker/share/")){
                    trackerUrl = url.replace("/tracker/share/","/mobile/v2/trackers/share/");
                }else if(url.contains("/user/v2/tracker/data")){
                    trackerUrl = url.replace("/user/v2/tracker/data","/mobile/v2/tracker/data");
                }
                String trackerEntryId = UiUtility.getTrackerEntryIdfromUrl(url);
                final Intent trackerIntent = new Intent(context, TrackerDetailsWebView.class);
                trackerIntent.putExtra("url", trackerUrl);
                trackerIntent.putExtra("original_url", url);
                trackerIntent.putExtra("trackerId", trackerIdFromShare);
                trackerIntent.putExtra("trackerEntryId",trackerEntryId);
                trackerIntent.putExtra("FROM_LINK", true);
                String header = Utility.getApplicationName(context);
                trackerIntent.putExtra("headertitle", (header != null) ? header : projectID);
                trackerIntent.putExtra("showHeaderBar", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(trackerIntent);

                return true;
            } else if(url.contains("/user/v2/trackers".toLowerCase())){
                // Opens the trackers list with no id taken from the URL.
                final Intent popup = new Intent(context, TrackersListView.class);
                popup.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(popup);
                return true;
            }else if ((url.contains("/learn/my_learning".toLowerCase())) && Constants.isLMSEnable && Utility.isServerVersion14_3(context)) {
                // Requires Constants.isLMSEnable and the 14.3 server check. LMS_SELECTED_POS is
                // set to 0 with an asynchronous apply before the activity starts.
                Intent mLSActivityIntent = new Intent(context, LMSActivity.class);

                mLSActivityIntent.putExtra("FROM_LINK",true);
                pulsePreferences.edit().putInt("LMS_SELECTED_POS", 0).apply();
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(mLSActivityIntent);
                return true;
            } else if (url.contains("/learn/course_catalog".toLowerCase()) || (url.contains("learn/my_certificates".toLowerCase())) || (url.contains("/learn/my_transcripts".toLowerCase()))
                || (url.contains("/learn/staff_learning".toLowerCase()))) {

                final Intent learnsIntent;
                final String shareUrl = url;
                learnsIntent = new Intent(context, LMSActivity.class);
                learnsIntent.putExtra("FROM_LINK", true);
                // The stored page position depends on the path: catalog 1, certificates 2,
                // transcripts 3, staff learning -1. Unlike my_learning, these links need neither
                // the LMS flag nor a server check.
                int selectedPageNumber = 0;
                if(shareUrl.contains("/learn/course_catalog".toLowerCase())){
                    selectedPageNumber = 1;
                } else if(shareUrl.contains("learn/my_certificates".toLowerCase())){
                    selectedPageNumber = 2;
                } else if(shareUrl.contains("/learn/my_transcripts".toLowerCase())){
                    selectedPageNumber = 3;
                } else if(shareUrl.contains("/learn/staff_learning".toLowerCase())){
                    selectedPageNumber = -1;
                }
                pulsePreferences.edit().putInt("LMS_SELECTED_POS", selectedPageNumber).apply();
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(learnsIntent);
                return true;
            } else if ((url.contains("/user/libraries".toLowerCase()))) {

                final Intent libraryIntent = new Intent(context, LibraryActivity.class);
                libraryIntent.putExtra("FROM_LINK", true);
                try {
                    // The query and any /categories/ tail are removed, and the last remaining
                    // segment is the library id. The id is passed only when it is not the bare
                    // "libraries" list segment and Utility.isServerVersion15_6 holds.
                    if (url.contains("?")) {
                        url = url.substring(0, url.indexOf("?"));
                    }
                    if (url.contains("/categories/")) {
                        url = url.substring(0, url.indexOf("/categories/"));
                    }
                    String libId = url.substring(url.lastIndexOf('/') + 1);
                    if (!libId.equalsIgnoreCase("libraries") && (Utility.isServerVersion15_6(context))) {
                        libraryIntent.putExtra("libId", libId);
                    }
                } catch (Exception e) {
                }
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(libraryIntent);
                return true;
            }
            else if (url.toLowerCase().contains("mlink/tracker/".toLowerCase())) {
                //Deep link to open tracker
                Intent trackerDetailsWebView = new Intent(context, TrackerDetailsWebView.class);
                try {
                    // The tracker page receives the full URL, query included, before the query is
                    // cut away to decode the last segment as the tracker id.
                    trackerDetailsWebView.putExtra("url", url);
                    if (url.contains("?"))
                        url = url.substring(0, url.indexOf("?"));
                    String trackerId = getBase64DecodedString(url.substring(url.lastIndexOf('/') + 1));
                    trackerDetailsWebView.putExtra("trackerId", trackerId);
                } catch (Exception e) {
                }
                trackerDetailsWebView.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(trackerDetailsWebView);

                return true;
            }
            else if (url.toLowerCase().contains("ce/pulse/teams/trackers/v2/masters".toLowerCase())) {
                //Deep link to open team trackers
                final HashMap<String, String> urlParams = Utility.getParameterFromURL(url);
                final Intent intent = new Intent(context, ProjectDetailsView.class);
                try {
                    // The team trackers screen opens for the project_id parameter, or with an
                    // empty id when the parameter is missing.
                    String ProjectID = (urlParams.containsKey("project_id"))?urlParams.get("project_id") : "";
                    intent.putExtra("projectId", ProjectID);
                } catch (Exception e) {
                }
                intent.putExtra("projectName", "");
                intent.putExtra("showTrackers", true);
                intent.putExtra("FROM_LINK",true);
                intent.putExtra("showHeader",true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);
                return true;
            } else if (url.toLowerCase().contains("/user/hashtags".toLowerCase())) {
                //Deep link to open hashtag
                if(AppManager.isMangoHashTag) {
                    final Intent hashtagIntent = new Intent(context, SelectedHashTagActivity.class);
                    hashtagIntent.putExtra("showHeader", true);
                    try {
                        // Hashtag screens open only with AppManager.isMangoHashTag set; otherwise
                        // a not-authorized toast shows. The tag id is the segment after
                        // /user/hashtags/, so ".../user/hashtags/3/posts" gives "3".
                        String ID = url.split("/user/hashtags/")[1].split("/")[0];
                        hashtagIntent.putExtra("tagId", ID);
                    } catch (Exception e) {
                    }
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(hashtagIntent);
                }  else{
                    MAToast.makeText(context, context.getString(R.string.not_authorized), 0);
                }
                return true;
            } else if ((url.toLowerCase().contains("/ss/".toLowerCase()) || url.toLowerCase().contains("/vc/".toLowerCase())) && isEngageServerUrl(url)) {
                // Opened outside the app with the current Engage.sessionId appended as
                // request_token, joined with '&' when the URL already has a query and with '?'
                // otherwise. Only URLs whose host is exactly the configured server pass, so the
                // token is never appended to other hosts.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + (url.contains("?") ? "&" : "?") + "request_token=" + Engage.sessionId));
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(intent);

                return true;
            } else if (url.toLowerCase().contains("ce/pulse/user/files/preview".toLowerCase())) {
                HashMap<String, String> parameters = Utility.getURLQueryMap(url);
                // The document id is the id query value, handed to AttachmentDownloadView as
                // doc_id.
                String docId = parameters.get("id");
                final Intent opendAttachment = new Intent(context, AttachmentDownloadView.class);
                opendAttachment.putExtra("doc_id", docId);
                opendAttachment.putExtra("FROM_LINK", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(opendAttachment);
                return true;
            } else if ((url.contains("/oauth2/widget_init?provider=M&from=OFFICE365_WIDGET&location=")) || url.contains("/widget_init?provider=G&from=GOOGLE_WIDGET")) {
                // Widget sign-in URLs keep their full query and open in BaseWebView with
                // forceOpenURL, titled with the application name.
                Intent authToken = new Intent(context, BaseWebView.class);
                authToken.putExtra("url", url);
                authToken.putExtra("forceOpenURL", true);
                String header = Utility.getApplicationName(context);
                authToken.putExtra("headertitle", (header != null) ? header : projectID);
                authToken.putExtra("showHeaderBar", true);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(authToken);
                return true;
            } else if (url.contains("mobile/virtual_assistants?type")) {
                Intent IntentAssistant = new Intent(context, BaseWebView.class);
                IntentAssistant.putExtra("url", url);
                String title = "";
                try {
                    // The title query value has each %20 replaced by a space. A missing title
                    // leaves the header null, and any parsing failure is swallowed so the page
                    // still opens.
                    HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                    title = queryMap.get("title");
                    try {
                        title = title.replaceAll("%20", " ");
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
                IntentAssistant.putExtra("forceHeaderBack", true);
                IntentAssistant.putExtra("headertitle", title);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(IntentAssistant);
                return true;
            } else if (url.contains("/ce/pulse/user/application/wish_birthday".toLowerCase())) {
                try {
                    HashMap<String, String> queryMap = Utility.getURLQueryMap(url);
                    // With AppManager.isMangoGreeting set, the greeting share screen opens for the
                    // user_id value, and Cache.selectionMap is replaced with a map holding only
                    // that colleague when cached. Otherwise a self or colleague profile opens,
                    // unless the user is a guest. A missing user_id opens nothing.
                    if (queryMap.get("user_id") != null) {
                        String colleagueId = queryMap.get("user_id") + "";

                        Intent intent = null;
                        if (AppManager.isMangoGreeting) {
                            intent = new Intent(context, ShareScreen.class);
                            intent.putExtra("FILTER_STRING", context.getString(R.string.str_greeting));
                            intent.putExtra("felixId", colleagueId);
                            MModel fModel = MAColleaguesCache.getColleague(colleagueId);
                            if (fModel != null){
                                Cache.selectionMap = new HashMap<>();
                                Cache.selectionMap.put(fModel.id, fModel);
                            }
                        } else {
                                if(!Engage.isGuestUser) {
                                    if (colleagueId.equals(Engage.felixId)) {
                                        intent = new Intent(context, SelfProfileView.class);
                                    } else {
                                        intent = new Intent(context, ColleagueProfileView.class);
                                    }
                                }
                                if (intent != null) {
                                    intent.putExtra("felixId", colleagueId);
                                    intent.putExtra("FROM_LINK", true);
                                    intent.putExtra("following", "");
                                    intent.putExtra("currentTabNumber", 1);
                                }

                        }
                        if (context instanceof BaseActivity)
                            ((BaseActivity) (context)).isActivityPerformed = true;
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                }
                return true;
            } else {
                // Any other link on the configured host opens in BaseWebView; only an empty URL
                // returns false.
                if (url.length() != 0) {
                    showBaseWebView(url);
                    return true;
                }
                return false;
            }
        } else if (url.trim().toLowerCase().contains("mention") && url.contains(":-:")) {
            //Mention link: id:-:name[:isUser]
            if (!Engage.isGuestUser) {
                // Mention links end in id:-:name:isUser. "…/42:-:Design:false" opens team 42 named
                // Design, while ":true" opens profile 42. If nothing after the separator contains
                // ':', for example "…/7:-:Ann", the id opens as a profile. Guest users get
                // nothing, but true is still returned.
                String[] mentionParts = url.substring(url.lastIndexOf('/') + 1, url.length()).split(":-:");
                String mentionId = mentionParts[0];
                if (mentionParts.length > 1 && mentionParts[1].contains(":")) {
                    String[] mentionDetails = mentionParts[1].split(":");
                    String mentionName = mentionDetails[0];
                    boolean isUserMention = mentionDetails[1].equalsIgnoreCase("true");
                    if (mentionId != null && !mentionId.isEmpty()) {
                        if (isUserMention) {
                            openProfile(mentionId);
                        } else {
                            Intent projectIntent = new Intent(context, ProjectDetailsView.class);
                            projectIntent.putExtra("projectId", mentionId);
                            projectIntent.putExtra("projectName", mentionName);
                            projectIntent.putExtra("FROM_LINK", true);
                            if (context instanceof BaseActivity)
                                ((BaseActivity) (context)).isActivityPerformed = true;
                            // When the host is FeedDetailsView, the team screen is started for a
                            // result with request code 40; any other host uses a plain start.
                            if (context instanceof FeedDetailsView)
                                ((FeedDetailsView) context).startActivityForResult(projectIntent, 40);
                            else
                                context.startActivity(projectIntent);
                        }
                    }
                } else {
                    openProfile(mentionId);
                }
            }
            return true;
        } else if (url.contains("senderId/")) {
            try {
                // "senderId/12-Ann" opens profile 12; the name part is read but not used. A link
                // without a '-' part throws on the second index, and the exception is caught and
                // logged.
                String[] senderParts = url.substring(url.lastIndexOf('/') + 1, url.length()).split("-");
                String senderId = senderParts[0];
                String senderName = senderParts[1];
                openProfile(senderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.contains("projectId/")) {
            String projectLinkId = url.substring(url.lastIndexOf('/') + 1, url.length());
            if (Engage.isGuestUser)
                return true;
            Intent projectIntent;
            // A value containing ':' names a feed. The team-list chooser opens only for a domain
            // admin or the feed's own author; for anyone else nothing opens. A plain value
            // matching ConfigurationCache.IntranetConvId opens CompanyInfoActivity; any other
            // value opens that team.
            if (projectLinkId.contains(":")) {
                String feedId = projectLinkId.split(":")[0];
                if (!Utility.isDomainAdmin(context) && !isOwnFeed(feedId))
                    projectIntent = null;
                else
                    projectIntent = buildTeamListIntent(feedId);
            } else {
                String intranetConvId = ConfigurationCache.IntranetConvId;
                if (intranetConvId != null && !intranetConvId.isEmpty() && ConfigurationCache.IntranetConvId.equals(projectLinkId)) {
                    projectIntent = new Intent(context, CompanyInfoActivity.class);
                    projectIntent.putExtra("from_side_navigation", false);
                } else {
                    projectIntent = new Intent(context, ProjectDetailsView.class);
                    projectIntent.putExtra("projectId", projectLinkId);
                    projectIntent.putExtra("FROM_LINK", true);
                }
            }
            if (projectIntent != null) {
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                if (context instanceof FeedDetailsView)
                    ((FeedDetailsView) context).startActivityForResult(projectIntent, 40);
                else
                    context.startActivity(projectIntent);
                // When the chooser was started, the host sets isOverridePendingTransition and
                // plays the slide-up transition over a still screen.
                if (context instanceof BaseActivity
                        && projectIntent.getComponent().getClassName().contains("ChooseHashTagsActivity")) {
                    ((BaseActivity) context).isOverridePendingTransition = true;
                    ((BaseActivity) context).overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }
            }
            return true;
        } else if (url.contains("recipientId/")) {
            // "recipientId/12-Ann" opens profile 12 through openProfile, which skips guests.
            String[] recipientParts = url.substring(url.lastIndexOf('/') + 1, url.length()).split("-");
            String recipientId = recipientParts[0];
            String recipientName = recipientParts[1];
            openProfile(recipientId);
            return true;
        } else if (url.contains("quizSurveyAudience/")) {
            // The last segment is "<feedId>-<count>". The feed's category is read from FeedsCache,
            // and the count string is passed as quizSurveyAudienceCount.
            String[] audienceParts = url.substring(url.lastIndexOf('/') + 1, url.length()).split("-");
            String feedId = audienceParts[0];
            Intent audienceIntent = new Intent(context, QuizPlayerList.class);
            audienceIntent.putExtra("feedID", feedId);
            audienceIntent.putExtra("category", FeedsCache.getInstance().getFeed(feedId).category);
            audienceIntent.putExtra("quizSurveyAudience", true);
            audienceIntent.putExtra("quizSurveyAudienceCount", audienceParts[1]);
            if (context instanceof BaseActivity)
                ((BaseActivity) (context)).isActivityPerformed = true;
            context.startActivity(audienceIntent);
            return true;
        } else if (url.trim().toLowerCase().contains("hashtags") && url.contains(":-:")) {
            if (!Engage.isGuestUser) {
                // Tag links end in id:-:name. Both parts are required before the hashtag screen
                // opens; guests get nothing, and true is returned in every case.
                String[] tagParts = url.substring(url.lastIndexOf('/') + 1).split(":-:");
                String tagId = tagParts[0];
                if (tagId != null && !tagId.isEmpty() && tagParts.length > 1) {
                    Intent hashtagIntent = new Intent(context, SelectedHashTagActivity.class);
                    hashtagIntent.putExtra("FROM_LINK", true);
                    hashtagIntent.putExtra("tagId", tagId);
                    hashtagIntent.putExtra("name", tagParts[1]);
                    if (context instanceof BaseActivity)
                        ((BaseActivity) (context)).isActivityPerformed = true;
                    context.startActivity(hashtagIntent);
                }
            }
            return true;
        } else if (url.toLowerCase().contains("mangoapps://project") || url.toLowerCase().contains("mangoapps://group")) {
            // The team id is the text after the last '='. If it equals
            // ConfigurationCache.IntranetConvId, CompanyInfoActivity opens instead of the team
            // screen.
            String teamId = url.substring(url.lastIndexOf('=') + 1, url.length());
            if (teamId != null && !teamId.isEmpty()) {
                String intranetConvId = ConfigurationCache.IntranetConvId;
                Intent teamIntent;
                if (intranetConvId != null && !intranetConvId.isEmpty() && ConfigurationCache.IntranetConvId.equals(teamId)) {
                    teamIntent = new Intent(context, CompanyInfoActivity.class);
                    teamIntent.putExtra("from_side_navigation", false);
                } else {
                    teamIntent = new Intent(context, ProjectDetailsView.class);
                    teamIntent.putExtra("projectId", teamId);
                    teamIntent.putExtra("FROM_LINK", true);
                }
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(teamIntent);
            }
            return true;
        } else if (url.toLowerCase().contains("mangoapps://profile")) {
            // The user id is the text after the last '='. It opens the self or colleague profile,
            // or nothing for a guest.
            String felixId = url.substring(url.lastIndexOf('=') + 1, url.length());
            Intent userProfileIntent = null;
            if (felixId.equals(Engage.felixId)) {
                if (!Engage.isGuestUser) {
                    userProfileIntent = new Intent(context, SelfProfileView.class);
                }
            } else {
                if (!Engage.isGuestUser) {
                    userProfileIntent = new Intent(context, ColleagueProfileView.class);
                }
            }
            if (userProfileIntent != null) {
                userProfileIntent.putExtra("felixId", felixId);
                userProfileIntent.putExtra("FROM_LINK", true);
                userProfileIntent.putExtra("following", "");
                userProfileIntent.putExtra("currentTabNumber", 1);
                if (context instanceof BaseActivity)
                    ((BaseActivity) (context)).isActivityPerformed = true;
                context.startActivity(userProfileIntent);
            }
            return true;
        } else if (url.contains("https://web.microsoftstream.com/embed/login")
                || (url.contains("https://login.microsoftonline.com/common/oauth2/authorize") && url.contains("web.microsoftstream.com"))) {
            // Stream sign-in URLs open in BaseWebView with forceOpenURL. fromFallBack is true when
            // the URL is the authorize form rather than the embed login.
            Intent streamIntent = new Intent(context, BaseWebView.class);
            streamIntent.putExtra("url", url);
            streamIntent.putExtra("forceOpenURL", true);
            streamIntent.putExtra("fromFallBack", !url.contains("https://web.microsoftstream.com/embed/login"));
            String header = Utility.getApplicationName(context);
            streamIntent.putExtra("headertitle", (header != null) ? header : projectID);
            streamIntent.putExtra("showHeaderBar", true);
            if (context instanceof BaseActivity)
                ((BaseActivity) (context)).isActivityPerformed = true;
            context.startActivity(streamIntent);
            return true;
        } else {
            // Links matching no pattern go to showCustomTab, which always returns true; only an
            // empty URL yields false.
            if(url.length()!=0)
                return showCustomTab(url);
            return false;
        }
    }

    /**
     * Registers the screen-level search handler consulted by search mlinks.
     */
    public void setMASearchListener(@NotNull  MASearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Null until set; when present, search links call its searchFor instead of starting a search
     * screen.
     */
    MASearchListener searchListener;

    /**
     * Opens any URL in BaseWebView with the header bar shown and an empty title. It is the
     * fallback both for unmatched links on the configured host and for failed external opens.
     */
    public void showBaseWebView(String url) {
        final Intent webViewIntent = new Intent(context, BaseWebView.class);
        webViewIntent.putExtra("url", url);
        webViewIntent.putExtra("headertitle", "");
        webViewIntent.putExtra("showHeaderBar", true);
        if (context instanceof BaseActivity)
            ((BaseActivity) (context)).isActivityPerformed = true;
        context.startActivity(webViewIntent);
    }

    /**
     * The forceOpenInAppBrowser resource sends every link to BaseWebView. Otherwise the
     * constructor's open_in_app_browser snapshot chooses a custom tab, which needs a BaseActivity
     * context. If neither applies, Facebook URLs get their dedicated intent and all others go to
     * ACTION_VIEW.
     */
    public boolean showCustomTab(String url){
        boolean showINCustomTab = context.getResources().getBoolean(R.bool.forceOpenInAppBrowser);
        if(showINCustomTab){
            showBaseWebView(url);
        }else{
            if(openInAppBrowser){
                UiUtility.openCustomTab((BaseActivity) context,url);
            }else{
                try {
                    if (Utility.isFacebookURL(url)) {
                        Utility.getFacebookIntent(url, context);
                        return true;
                    }
                    String actualUrl = url.trim();
                    // An address that fails URLUtil.isValidUrl is passed to URLUtil.guessUrl,
                    // which supplies a missing scheme before parsing.
                    if (!URLUtil.isValidUrl(url.trim()))
                        actualUrl = URLUtil.guessUrl(url.trim());
                    Log.d("showCustomTab: ",actualUrl);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actualUrl));
                    // Starts from the current BaseActivity instance rather than the stored
                    // context. Any exception, such as no installed app accepting ACTION_VIEW,
                    // falls back to BaseWebView.
                    BaseActivity.getBaseInstance().get().isActivityPerformed = true;
                    BaseActivity.getBaseInstance().get().startActivity(intent);
                }catch (Exception e){
                    showBaseWebView(url);
                }
            }
        }
    // Returns true on every path, so a link reaching this method is always treated as handled.
    return true;
    }
}
