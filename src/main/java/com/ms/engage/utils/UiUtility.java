/*
 * Static helpers for the app's Android screens, covering four kinds of work. The first builds HTML
 * header strings for feeds, direct messages and comments, using font tags in Constants colors and
 * anchors whose hrefs, such as senderId/, recipientId/ and projectId/, carry ids. The others
 * create and wire dialogs and popups (flagging, renaming, notes, media choices, reactions,
 * overflow menus), sort chat messages into bubble layout codes, and configure RecyclerViews,
 * swipe-refresh layouts and tinted drawables. Methods that need localized text read the
 * soft-referenced BaseActivity.baseIntsance and fall back to English literals once it is cleared.
 * State shared across calls lives in two static color cursors and in Cache fields written by the
 * mention, custom-tab and web-view helpers.
 */
package com.ms.engage.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chinalwb.are.Util;
import com.chinalwb.are.android.inner.Html;
import com.chinalwb.are.render.AreTagHandler;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.mentions.MentionSpan;
import com.ms.engage.mentions.MentionsEditable;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.FixedSizeQueue;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.model.NoteModel;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.model.UserMentionModel;
import com.ms.engage.ui.AssociateLocationView;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.DocsBaseActivity;
import com.ms.engage.ui.DocumentCommentListView;
import com.ms.engage.ui.FlowLayout;
import com.ms.engage.ui.GifListActivity;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MoreOptionsAdapter;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.ui.PostListView;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.DispatchClickListener5;
import com.ms.engage.ui.docs.ClickDispatchListener;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.ui.ViewClickListener;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.greeting.GreetingActivity;
import com.ms.engage.ui.feed.questions.QuestionsActivity;
import com.ms.engage.ui.feed.recognition.RecognitionClickRouter;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.story.ShareStoriesActivity;
import com.ms.engage.ui.ViewActionClickListener2;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.ui.trackers.TrackersListView;
import com.ms.engage.ui.wikis.WikiListView;
import com.ms.engage.widget.CustomURLSpan;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.URLSpanNoUnderline;
import com.ms.engage.widget.menudrawer.ColorDrawable;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.IndexFastScrollRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;
import com.ms.engage.widget.shared.CustomTabsBroadcastReceiver;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;

public class UiUtility {

    /**
     * Menu ids that the MAMenuItem overload of getBottomMenus stores in MAMenuItem.menuId. The
     * values run from 101 to 110 with 104 unused, and each is distinct, so whoever reads menuId
     * can tell the entries apart.
     */
    public static final int PIN_IT = 102;
    public static final int COPY_LINK
            = 101;
    public static final int SUB_WIKI = 103;
    public static final int RENAME = 105;
    public static final int DUPLICATE = 106;
    public static final int MOVE = 107;
    public static final int DELETE = 108;
    public static final int DELETE_DRAFT = 109;
    public static final int EDIT = 110;
    /**
     * Ten background color resource ids handed out in rotation by getNextColor through colorIndex.
     * They are resource ids, not color ints, so a caller still has to resolve them through a
     * Context.
     */
    private static final int[] bgColorResIds = {R.color.bg_color1, R.color.bg_color2, R.color.bg_color3, R.color.bg_color4,
            R.color.bg_color5, R.color.bg_color6, R.color.bg_color7, R.color.bg_color8, R.color.bg_color9, R.color.bg_color10};

    /**
     * Fourteen resource ids read by position in getCompanyInfoColorNew. A position outside 0 to 13
     * throws ArrayIndexOutOfBoundsException there.
     */
    private static final int[] companyColorNewResIds = {R.color.c1n, R.color.c2n, R.color.c3n, R.color.c4n, R.color.c5n,
            R.color.c6n, R.color.c7n, R.color.c8n, R.color.c9n, R.color.c10n, R.color.c11n, R.color.c12n, R.color.c13n, R.color.c14n};

    /**
     * Fourteen entries read by getCompanyInfoColor, whose length bounds the cursor in
     * getNextCompanyPageColor. c1 appears at indexes 0 and 12, and c8 at indexes 7 and 13.
     */
    private static final int[] companyColorResIds = {R.color.c1, R.color.c2, R.color.c3, R.color.c4, R.color.c5, R.color.c6,
            R.color.c7, R.color.c8, R.color.c9, R.color.c10, R.color.c11, R.color.c12, R.color.c1, R.color.c8};

    /**
     * Cursor for getNextCompanyPageColor. It starts at -1 so that the first call returns 0, and
     * because it is static every caller in the process continues the same sequence.
     */
    private static int companyPageColorIndex = -1;
    /**
     * Slot of bgColorResIds that getNextColor returns next. It is static, so all callers share one
     * rotation.
     */
    private static int colorIndex = 0;

    /**
     * Asks WindowManager for the default display, fills a Point through Display.getSize and
     * returns its y. The result is in pixels, and it is the size that getSize reports for the app,
     * not the raw panel.
     */
    public static int getDisplayPixelHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Same lookup as getDisplayPixelHeight, returning the x of the reported size in pixels.
     */
    public static int getDisplayPixelWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }


    /**
     * Builds the HTML header line of a feed item, choosing the fragment by category code. Each
     * branch fills str with font-tagged pieces. Every category except I, S and BL is then prefixed
     * with the bold poster name and a grey verb. Example: category P, groupName "Sales", toName
     * "Ann": the verb is blanked because the group is set, so the result is bold Ann, an empty
     * grey span, then grey "in" and bold "Sales".
     */
    public static String processFeedHeaderTitle(String fromName,String strToId,String toName,String recipientId, String category, String groupName, String phone,
                                                String fromGroupType) {
        String str ;
        // When strToId matches the current user's Engage.felixId (ignoring case), fromName becomes
        // Engage.myFullName. Likewise a recipientId matching the current user turns toName into
        // the user's own full name. Both names are swapped before any branch reads them.
        fromName = (strToId!=null && strToId.trim().length() > 0 && strToId.equalsIgnoreCase(Engage.felixId)) ? Engage.myFullName : fromName;
        toName = (recipientId!=null && recipientId.trim().length() > 0 && recipientId.equalsIgnoreCase(Engage.felixId)) ? Engage.myFullName : toName;

        // Category T starts with TaskCache.taskNameSingular in black. It then appends an optional
        // grey "in" with the bold group name, and an optional grey "for" with the bold fromName.
        // Each piece ends with a space, and a blank value drops its piece.
        if (category!=null && category.equals("T")) {
            str = "<font color='" + Constants.COLOR_BLACK + "'>" + TaskCache.taskNameSingular + "</font>" + " ";
            // in TEAM name
            if (groupName!=null && groupName.trim().length() > 0) {
                str += "<font color='" + Constants.COLOR_GREY + "'>";
                str += "in";
                str += "</font>";
                str += " ";
                str += "<font color='" + Constants.COLOR_BLACK + "'><b>";
                str = str + groupName;
                str += "</b></font>";
                str += " ";
            }
            // for USER name
            if (fromName!=null && fromName.trim().length() > 0) {
                str += "<font color='" + Constants.COLOR_GREY + "'>";
                str += "for";
                str += "</font>";
                str += " ";
                str += "<font color='" + Constants.COLOR_BLACK + "'><b>";
                str = str + fromName;
                str += "</b></font>";
                str += " ";
            }

        } else if (category!=null && category.equals("BL")) {
            // Category BL leads with a senderId link built from recipientId and toName, followed
            // by phone in the feed text color and an optional non-bold "in <group>".
            str = "<font color='" + Constants.COLOR_BLACK + "'>" + formatFromUser(recipientId,toName) + "</font>";
            // User Message
            str += " <font color='" + Constants.COLOR_FEED_TEXT + "'>" + phone + "</font>";
            // in TEAM name
            if (groupName!=null && groupName.trim().length() > 0) {
                str += " <font color='" + Constants.COLOR_GREY + "'>";
                str += "in";
                str += "</font>";
                str += " ";
                str += "<font color='" + Constants.COLOR_BLACK + "'>";
                str = str + groupName;
                str += "</font>";
            }

        } else if (category!=null && category.equals("P") || category!=null && category.equals("G")
                || category!=null && category.equals("W")
                || category!=null && category.equals("C")
                || category!=null && category.equals("TR")) {
            // Categories P, G, W, C and TR produce only the "in <group>" piece, or nothing when
            // groupName is blank. The poster name comes later from the common prefix.
            str = "";
            if (groupName!=null && groupName.trim().length() > 0) {
                str = "<font color='" + Constants.COLOR_GREY + "'>";
                str += "in";
                str += "</font>";
                str += " ";
                str += "<font color='" + Constants.COLOR_BLACK + "'><b>";
                str =  str  + groupName;
                str += "</b></font>";
                str += " ";
            }

            if (toName!=null && toName.trim().length() > 0) {
            }
        } else if (category!=null && category.equals("Q")) {
            // Category Q builds the same "in <group>" text as the branch above. The closing space
            // is appended as a char, which gives identical output.
            str = "";
            if (groupName!=null && groupName.trim().length() > 0) {
                str = "<font color='" + Constants.COLOR_GREY + "'>";
                str += "in";
                str += "</font>";
                str += " ";
                str += "<font color='" + Constants.COLOR_BLACK + "'><b>";
                str = str + groupName;
                str = str + "</b></font>";
                str = str + ' ';
            }

            if (toName!=null && toName.trim().length() > 0) {
            }
        } else if (category!=null && category.equals("GM")
                || category!=null && category.equals("M")
                || category!=null && category.equals("V")
                || category!=null && category.equals("I")
                || category!=null && category.equals("S")) {
            str = "";

            str += "<font color='" + Constants.COLOR_BLACK + "'><b>";
            str += toName;
            str += "</b></font>";
            str += " ";
            // Verb
            if (phone!=null && phone.trim().length() > 0) {
                str += "<font color='" + Constants.COLOR_GREY + "'>";
                str += phone;
                str += "</font>";
                str += " ";
                if ((category.equals("I") || category.equals("S")) && (groupName!=null && groupName.trim().length() > 0)) {
                    str += "<font color='" + Constants.COLOR_GREY + "'>";
                    str += "in";
                    str += "</font>";
                    str += " ";
                    str += "<font color='" + Constants.COLOR_BLACK + "'><b>";
                    str = str + groupName;
                    str = str + "</b></font>";
                    str = str + ' ';
                }
            }

        } else if (fromGroupType.equals("GRP")) {
            // Reached when no category branch matched, including a null category, so fromGroupType
            // must be non-null here. GRP yields the "in <group>" piece without checking groupName.
            str = "<font color='" + Constants.COLOR_GREY + "'>";
            str += "in";
            str += "</font>";
            str += " ";
            str += "<font color='" + Constants.COLOR_BLACK + "'><b>";
            str = str + groupName;
            str += "</b></font>";
            str += " ";
        } else {
            // Any other group type contributes nothing, so the header becomes just the
            // name-and-verb prefix built below.
            str = "";

        }

        // I, S and BL headers already name the actor, so they are returned without the
        // name-and-verb prefix.
        if (category!=null && category.equals("I")
                || category!=null && category.equals("S")
                || category!=null && category.equals("BL")
        ) {
            return str;
        } else {
            // Default verb, replaced by the localized R.string.str_posted only while the soft
            // reference still holds an activity.
            String posted = "posted";
            SoftReference<BaseActivity> baseActivity = BaseActivity.baseIntsance;
            if (baseActivity!=null)
            {
                if(baseActivity.get()!=null)
                {
                    posted =baseActivity.get().getString(R.string.str_posted);
                }
            }
            // A non-blank group clears the verb, so the header reads as the name followed by the
            // "in <group>" fragment.
            if (groupName!=null && groupName.trim().length() > 0) {
                posted = "";
            }
            StringBuilder strtemp_ = new StringBuilder();

            strtemp_.append("<font color='").append(Constants.COLOR_FEED_TEXT).append("'><b>");

            // The bold name is the current user's full name when recipientId equals
            // Engage.felixId, and toName otherwise.
            if (recipientId!=null && recipientId.equals(Engage.felixId)) {
                strtemp_.append(Engage.myFullName);
            } else {
                strtemp_.append(toName);
            }

            strtemp_.append("</b></font>").append(" ");

            strtemp_.append("<font color='").append(Constants.COLOR_GREY).append("'>").append(posted).append("</font>");

            // The category fragment follows the name and verb. For a P item with no group this
            // yields bold "Ann", grey "posted" and an empty fragment.
            strtemp_.append(str);

            return strtemp_.toString();

        }
    }


    /**
     * Builds "to <names>" for a direct or app message. Names come from the message's parallel name
     * and id lists. At most fixedCount names are spelled out, and blank or "Unknown" entries are
     * resolved through MAColleaguesCache. Entries that stay unresolved are counted in
     * unknownUserCount, which then shapes the "and N more" suffix. A non-blank channelName
     * discards all of this and returns "in <channel>" instead.
     */
    public static String processFeedHeaderTitleForDirectMessage(String fromwhom , Feed f, String channelName, boolean isAppFeed) {
        String str = "";

        str += "<font color='" + Constants.COLOR_GREY + "'>";
        str += "to";
        str += "</font>";
        str += " ";
        str += "<font color='" + Constants.COLOR_BLACK + "'><b>";

        ArrayList<String> userNames;
        ArrayList<String> userIds;

        // isAppFeed decides which concrete type f is cast to. A Feed of the other type throws
        // ClassCastException.
        if(!isAppFeed)
        {
            userNames = ((DirectMessage) f).toUserNameList;
            userIds = ((DirectMessage) f).toUserIDList;
        }
        else if(isAppFeed)
        {
            userNames = ((AppMessage) f).toUserNameList;
            userIds = ((AppMessage) f).toUserIDList;
        }
        else
        {
            userNames= null;
            userIds= null;
        }

        int unknownUserCount=0;

        // Number of recipient names written out before the remainder is summarized as "and N
        // more".
        int fixedCount=2;


        // The base activity, when its soft reference still holds one, supplies the localized
        // "Unknown", "and" and "more"; otherwise the English literals are used.
        SoftReference<BaseActivity> baseActivity = BaseActivity.baseIntsance;
        BaseActivity mActivity = null;

        if (baseActivity!=null) {
            if (baseActivity.get() != null) {
                mActivity = baseActivity.get();
            }
        }

        String names;
        // With no name list at all, the header shows the single word Unknown, localized when
        // possible.
        if (userNames == null) {
            if(mActivity == null){
                names = "Unknown";
            }
            else
            {
                names = mActivity.getString(R.string.unknown);
            }
        } else {
            // The loop bound comes from userIds while names are read from userNames at the same
            // index. userNames must therefore be at least as long as userIds.
            int userNamesSize = userIds.size();

            if (userNamesSize > 0) {
                // More than two recipients: only the first fixedCount entries are examined, so
                // unknownUserCount can reach at most 2 in this branch.
                if(userNamesSize>fixedCount) {
                    names = " ";

                    for (int i = 0; i < fixedCount; i++) {
                        String fromName;
                        // A null name, or one equal to the Unknown text, is looked up by id in
                        // MAColleaguesCache. If no colleague is cached, the entry is skipped and
                        // counted as unknown instead of being printed.
                        if (userNames.get(i)==null || userNames.get(i).equalsIgnoreCase( mActivity!=null ? mActivity.getString(R.string.unknown):"Unknown" ))
                        {
                            MUser user = MAColleaguesCache.getColleague(userIds.get(i));
                            if(user==null)
                            {
                                unknownUserCount++;
                                continue;
                            }
                            else {
                                fromName = user.name;
                                names += fromName + ", ";
                            }
                        }
                        else {
                            fromName = userNames.get(i);
                            names += fromName + ", ";
                        }
                    }

                    // Removes the trailing ", " left by the loop by cutting at the last comma.
                    // Example: " Ann, Bob, " becomes " Ann, Bob". The leading space from the
                    // initial value stays.
                    if(names.trim().length()>0) {
                        if (names.lastIndexOf(",") > -1)
                            names = names.substring(0, names.lastIndexOf(","));
                    }
                }


                else{
                    // Two or fewer recipients: every entry goes through the same lookup-or-skip
                    // rule.
                    names = " ";

                    for (int i = 0; i < userNamesSize; i++) {
                        String fromName;
                        if (userNames.get(i)==null || userNames.get(i).equalsIgnoreCase( mActivity!=null ? mActivity.getString(R.string.unknown):"Unknown" ))
                        {
                            MUser user = MAColleaguesCache.getColleague(userIds.get(i));
                            if(user==null)
                            {
                                unknownUserCount++;
                                continue;
                            }
                            else {
                                fromName = user.name;
                                names += fromName + ", ";
                            }
                        }
                        else {
                            fromName = userNames.get(i);
                            names += fromName + ", ";
                        }
                    }

                    if(names.trim().length()>0) {
                        if (names.lastIndexOf(",") > -1)
                            names = names.substring(0, names.lastIndexOf(","));
                    }
                }
            } else {
                if(mActivity == null){
                    names = "Unknown";
                }
                else
                {
                    names = mActivity.getString(R.string.unknown);
                }
            }
        }



        // Appends the count suffix, using localized "and" and "more" when an activity is
        // available. The cases are chosen by the total number of ids and by how many of the
        // examined names stayed unknown.
        if(userIds!=null) {
            String mAnd= "and" ;
            String mMore="more";
            if(mActivity!=null)
            {
                mAnd = mActivity.getString(R.string.str_and);
                mMore = mActivity.getString(R.string.str_more_lower);
            }

            // A single recipient who could not be resolved is shown as just Unknown.
            if(unknownUserCount==1 && userIds.size()==1) {
                if(mActivity!=null)
                {
                    names = mActivity.getString(R.string.unknown);
                }
                else
                {
                    names="Unknown";
                }
            }
            else {
                // Exactly two recipients: one unknown gives " Ann and 1 more", and two unknown
                // replace the list with Engage.myFullName and 1 more. With none unknown, " Ann,
                // Bob" is left as built.
                if (userIds.size() == 2) {
                    if (unknownUserCount == 1) {
                        names = names + " " + mAnd + " " + (userIds.size() - 1) + " " + mMore ;
                    } else if (unknownUserCount == 2) {
                        names = Engage.myFullName + " " +mAnd+" " + (userIds.size() - 1) + " "+ mMore ;
                    }
                } else if (userIds.size() > 2) {
                    // More than two recipients. With none unknown, five ids give "Ann, Bob and 3
                    // more" (5 minus fixedCount). With one unknown, unknownUserCount is subtracted
                    // instead, so five ids give "and 4 more". With two unknown, the current user's
                    // full name leads with "and 3 more".
                    if (unknownUserCount == 0) {
                        names = names + " " +mAnd+" " + (userIds.size() - fixedCount)+  " " + mMore ;
                    } else if (unknownUserCount == 1) {
                        names = names + " " +mAnd+" " + (userIds.size() - unknownUserCount) +  " " + mMore ;
                    } else if (unknownUserCount == fixedCount) {
                        names = Engage.myFullName + " " +mAnd+" " + (userIds.size() - unknownUserCount) + " " + mMore ;
                    }
                }
            }
        }

        String recipients;
        // App messages show the names in black bold. Direct messages wrap them in a font tag with
        // a fixed color value. The bold opened before the names is closed right after in either
        // case.
        if(isAppFeed) {
            recipients = "<font color='" + Constants.COLOR_BLACK + "'><b>" + names + "</b></font>";
        } else {
            recipients = "<font color='39372'>" + names + "</font>";
        }

        str += recipients;
        str += "</b></font>";

        // A non-blank channel name replaces the whole recipient header with "in <channel>", so the
        // name handling above only shows for messages outside a channel.
        if (channelName!=null && channelName.trim().length() > 0) {
            str = "";
            str += "<font color='" + Constants.COLOR_GREY + "'>";
            str += "in";
            str += "</font>";
            str += " ";
            str += "<font color='" + Constants.COLOR_BLACK + "'><b>";
            str = str + channelName;
            str += "</b></font>";
            str += " ";
        }

        return str;
    }


    /**
     * Turns the flag-content layout into an RSVP dialog: the flag radio group and character
     * counter are hidden and the RSVP radios shown. The title is derived from the feed's current
     * RSVP value. The dialog is shown before the buttons are wired, then returned so the caller
     * can dismiss it later.
     */
    public static AppCompatDialog showRSVPDialog(Context mContext, View.OnClickListener rsvpClickListener, Feed feed) {
        AppCompatDialog dialog = new AppCompatDialog(mContext, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle(Utility.getMessageFromValue(feed.feedEventRSVPValue, mContext));
        dialog.setContentView(R.layout.flag_this_feed_layout);

        dialog.findViewById(R.id.radio_group).setVisibility(View.GONE);
        dialog.findViewById(R.id.count_text_view).setVisibility(View.GONE);
        dialog.findViewById(R.id.rsvp_radio).setVisibility(View.VISIBLE);
        // Maps the stored RSVP to a preselected radio. Null or empty gives -1 and nothing is
        // checked; Y in any case checks opt1; any other value checks opt3.
        int rsvpp = feed.feedEventRSVPValue == null || feed.feedEventRSVPValue.equals("") ? -1 : feed.feedEventRSVPValue.equalsIgnoreCase("Y") ? 0 : 1;
        if (rsvpp != -1) {
            if (rsvpp == 0)
                ((RadioButton) dialog.findViewById(R.id.opt1)).setChecked(true);
            else if (rsvpp == 1)
                ((RadioButton) dialog.findViewById(R.id.opt3)).setChecked(true);
        }

        AppCompatEditText rsvpEditText = dialog.findViewById(R.id.ed_comment);
        dialog.setCanceledOnTouchOutside(true);
        Utility.setEmojiFilter(rsvpEditText);
        rsvpEditText.setHint("Add RSVP note");

        dialog.show();

        dialog.findViewById(R.id.submit_btn).setOnClickListener(rsvpClickListener);
        // The feed rides on the submit button's tag because rsvpClickListener receives only the
        // clicked View and must recover which feed to answer from it.
        dialog.findViewById(R.id.submit_btn).setTag(feed);

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        return dialog;
    }


    /**
     * Only hides the index bar of rv; no index data is attached here.
     */
    public static void addAlphabetIndexToRecycler(IndexFastScrollRecyclerView rv) {
        rv.setIndexBarVisibility(false);
    }

    /**
     * Records a mention in the shared Cache.userMentionTags, keyed by its visible text. The value
     * holds the id, the full name and whether the mention is a person or a team.
     */
    public static void addMentionToTable(String textMention, String fullName, String teamId, boolean person) {
        UserMentionModel userMentionModal = new UserMentionModel(teamId, fullName, person);
        Cache.userMentionTags.put(textMention, userMentionModal);
    }

    /**
     * Scales only the alpha channel and keeps RGB. Example: 0xFF336699 with factor 0.70 gives
     * alpha round(255 × 0.7) = 179 (0xB3), so 0xB3336699. Keep factor between 0 and 1 so the alpha
     * stays within 0 to 255.
     */
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Finds http or https URLs (the scheme followed by a run of non-whitespace) and rewrites those
     * containing /ss/ or /vc/. In summary mode such a URL becomes the plain localized join text.
     * Otherwise it becomes a small link with that text, padded by U+2004 spaces and two line
     * breaks on each side. All other URLs are written back unchanged.
     */
    public static String changeScreenShareUrlToJoinButton(Context context, String strResponse, boolean isSummary) {
        String regex = "(https?:\\/\\/[^\\s]+)";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(strResponse);
        boolean result = matcher.find();
        StringBuffer sb = new StringBuffer();
        while (result) {
            String capturedUrl = matcher.group(0);
            String replacementValue = capturedUrl;
            // Only screen-share or video-call paths are converted; a regular link keeps its own
            // URL text as the replacement.
            if (capturedUrl.contains("/ss/") || capturedUrl.contains("/vc/")) {

                if (isSummary) {
                    replacementValue = context.getString(R.string.str_join_session);
                } else {
                    replacementValue = "<br><br><small>\u2004\u2004<a href='" + capturedUrl + "'>" + context.getString(R.string.str_join_session)
                            + "</a></small>\u2004\u2004<br><br>";
                }
            }
            // quoteReplacement is needed because the replacement contains the captured URL, and a
            // $ or backslash in it would otherwise be read as a group reference by
            // appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacementValue));
            result = matcher.find();
        }
        // Copies the text after the last match; without it the end of the message would be lost.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Validates a comma-separated list of poll choices and returns an error message, or an empty
     * string when the list is acceptable. Checks run in order and stop at the first failure: fewer
     * than 2 or more than 10 parts, a leading or trailing comma, then an empty part such as in
     * "a,,b", or a part longer than 100 characters.
     */
    public static String checkCustomChoiceValidity(String message, Activity context) {
        String pattern = ",";
        // String.split drops trailing empty strings, so "a,b," yields two parts and only the
        // endsWith check rejects it. A message made only of commas yields a zero-length array and
        // gets the choices error.
        String[] choices = message.split(pattern);
        String message_ = "";
        if (choices == null || choices.length == 0) {
            message_ += context.getString(R.string.str_choices_error);
        } else if (choices.length < 2 || choices.length > 10) {
            message_ += context.getString(R.string.str_min_choice_error);
        } else if (message.startsWith(pattern) || message.endsWith(pattern)) {
            message_ += context.getString(R.string.str_invalid_choices);
        } else {
            for (String choice : choices) {
                if (choice == null || choice.isEmpty()) {
                    message_ += context.getString(R.string.str_invalid_choices);
                    break;
                } else if (choice.length() > 100) {
                    message_ += context.getString(R.string.str_max_char_poll_choice_warn);
                    break;
                }
            }
        }
        return message_;
    }

    /**
     * Asks the current base activity's inline player to release itself and its URL.
     * baseIntsance.get() is read without a null check, so the soft reference must still hold an
     * activity when this runs.
     */
    public static void cleanUpMediaInline() {
        if (BaseActivity.baseIntsance != null) {
            if (BaseActivity.baseIntsance.get().releasePlayer != null) {
                BaseActivity.baseIntsance.get().releasePlayer.cleanUpPlayer();
                BaseActivity.baseIntsance.get().releasePlayer.cleanUpURL();
            }
        }
    }

    /**
     * Frees cached images by nulling, on a new thread, the profile image, badge image and badges
     * of each cached colleague, each team's profile image and each feed's activity image. The
     * model objects and the cache maps themselves are kept.
     */
    public static void clearData() {
        new Thread() {

            @Override
            public void run() {
                // Background priority keeps this sweep from competing with the UI thread for CPU
                // time.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                for (Map.Entry<String, EngageUser> entry : MAColleaguesCache.master.entrySet()) {
                    EngageUser colleague = entry.getValue();
                    if (colleague != null) {
                        colleague.profileImage = null;
                        colleague.badgeImage = null;
                        colleague.badges = null;
                    }
                }

                for (Map.Entry<String, Project> entry : MATeamsCache.master.entrySet()) {
                    Project team = entry.getValue();

                    if (team != null) {
                        team.profileImage = null;
                    }
                }

                for (Map.Entry<String, Feed> entry : FeedsCache.getMasterFeedsList().entrySet()) {
                    Feed feed = entry.getValue();

                    if (feed != null) {
                        feed.activityImg = null;
                    }
                }
            }
        }.start();
    }

    /**
     * Finds the button by id and delegates to the Button overload. It returns null when the
     * activity is null or has no view with that id.
     */
    public static Button createImagewithTextButton(Activity mActivity, int id, int tag, int icon) {
        if (mActivity != null) {
            Button backbtn = (Button) mActivity.findViewById(id);
            if (backbtn != null)
                return createImagewithTextButton(mActivity, backbtn, tag, icon);
            else
                return null;
        }
        return null;
    }

    /**
     * Prefixes the string resource with two spaces and places the icon as an ImageSpan over the
     * first one. The icon thus sits before the text with one space between them.
     */
    public static Button createImagewithTextButton(Activity mActivity, Button backbtn, int tag, int icon) {
        SpannableString spanString = new SpannableString("  "
                + mActivity.getResources().getString(tag));

        Drawable d = ContextCompat.getDrawable(mActivity, icon);
        // The bounds are shifted up by 3 px (top -3, bottom at the intrinsic height minus 3),
        // raising the icon against the text baseline.
        d.setBounds(0, -3, d.getIntrinsicWidth(), d.getIntrinsicHeight() - 3);
        ImageSpan span = new ImageSpan(d);
        spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        backbtn.setText(spanString);
        return backbtn;
    }

    /**
     * Converts dp to px through TypedValue with the display metrics, and the int cast truncates.
     * Example: 4 dp at density 2.75 gives 11 px.
     */
    public static int dpToPx(Context c, float dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Joins the strings with ":" after each one, so ["a","b"] builds "a:b:". That string is then
     * passed to LengthOffsetSubstring.fromStartToLengthPlus with -1 and 0. An empty list returns
     * null.
     */
    public static String encodeData(ArrayList<String> objList) {
        String jsonString = "";
        for (int i = 0; i < objList.size(); i++) {
            jsonString += objList.get(i);
            jsonString += ":";
        }

        if (jsonString.length() == 0)
            return null;
        else
            return LengthOffsetSubstring.fromStartToLengthPlus(jsonString, -1, 0);
    }

    /**
     * Plays the slide-right exit only when EngageApp.getAppType() is 6; other app types keep the
     * default transition. overridePendingTransition takes effect only when called right after
     * finish() or startActivity.
     */
    public static void endActivityTransition(Activity mActivity) {
        try {
            if (mActivity != null && EngageApp.getAppType() == 6) {
                mActivity.overridePendingTransition(0, R.anim.activity_slide_right_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as endActivityTransition, with a slide-down exit, and again only for app type 6.
     */
    public static void endActivityTransitionToBottom(Activity mActivity) {
        try {
            if (mActivity != null && EngageApp.getAppType() == 6) {
                mActivity.overridePendingTransition(0, R.anim.activity_slide_out_to_bottom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits attachments by repositoryType: true returns those that have a repository type, false
     * returns those without one. A new list is returned each time and the input is not modified.
     */
    public static ArrayList<Attachment> filterAttachments(ArrayList<Attachment> attachmentList, boolean skipRepositoryType) {
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        ArrayList<Attachment> fileFiltered = new ArrayList<Attachment>();
        if (skipRepositoryType) {
            attachments.clear();
            for (int i = 0; i < attachmentList.size(); i++) {
                if (attachmentList.get(i).repositoryType != null)
                    attachments.add(attachmentList.get(i));
                else
                    continue;
            }
            return attachments;
        } else {
            fileFiltered.clear();
            for (int i = 0; i < attachmentList.size(); i++) {
                if (attachmentList.get(i).repositoryType == null)
                    fileFiltered.add(attachmentList.get(i));
                else
                    continue;
            }
            return fileFiltered;
        }
    }

    /**
     * Wraps the text in bold with the given color code. A null text becomes empty so the tags
     * still render.
     */
    public static String formatContinueReading(String text, int colorCode) {
        return "<font color='" + colorCode + "'><b>" + (text != null ? text : "") + "</b></font>";
    }

    /**
     * Builds a bold anchor with href "projectId/<channelId>" and the title as its text.
     */
    public static String formatConversation(String channelId, String title) {
        return "<a href = 'projectId/" + channelId + "'><b>" + title + "</b></a>";
    }

    /**
     * The href carries every project id and the current one, separated by a colon. The link text
     * is the localized "Multiple Teams" when a base instance exists, and the English literal
     * otherwise.
     */
    public static String formatConversationMultipleTeams(String projectIds, String projectId) {
        String multipleTeams = "Multiple Teams";

        if (BaseActivity.getBaseInstance() != null) {
            multipleTeams = BaseActivity.getBaseInstance().get().getString(R.string.str_multiple_teams);
        }

        return "<a href = 'projectId/" + projectIds + ":" + projectId + "'><b>" + multipleTeams + "</b></a>";
    }

    /**
     * Null becomes empty, and an empty message is returned as is. Text that Util.isHtml reports as
     * HTML passes through unchanged; plain text is wrapped in the feed text color.
     */
    public static String formatFeedMessage(String message) {
        if (message == null)
            message = "";

        if (message.isEmpty())
            return message;

        boolean contain = Util.isHtml(message);
        if (contain) {
            return message;
        } else {
            return "<font color='" + Constants.COLOR_FEED_TEXT + "'>" + message + "</font>";
        }
    }

    /**
     * Bold anchor with href "senderId/<id>-<name>", whose link text is the name. Since the name
     * follows the dash, the id cannot be recovered by splitting at the last dash if the name
     * itself contains one.
     */
    public static String formatFromUser(String id, String name) {
        return "<a href = 'senderId/" + id + "-" + name + "'><b>" + name + "</b></a>";
    }

    /**
     * Produces "<sender> in <channel link>" when channelName is non-empty, and only the sender
     * link otherwise. channelName must be non-null. isMultipleTeams swaps the channel link for the
     * Multiple Teams link that carries all project ids.
     */
    public static String formatGroupTitle(String fromName, String channelName, String fromId, String projectId, String projectIds, boolean isMultipleTeams) {
        String CHANNEL = "in";

        String str = "";

        if (channelName.length() > 0) {
            str += "<font color='" + Constants.COLOR_BLACK + "'>";
            str += formatFromUser(fromId, fromName);
            str += "</font>";
            str += " ";
            str += "<font color='" + Constants.COLOR_GREY + "'>";
            str += CHANNEL;
            str += "</font>";
            str += " ";

            str += "<font color='" + Constants.COLOR_BLACK + "'>";
            if (isMultipleTeams)
                str += formatConversationMultipleTeams(projectIds, projectId);
            else
                str += formatConversation(projectId, channelName);
            str += "</font>";
        } else {
            str += "<font color='" + Constants.COLOR_BLACK + "'>";
            str += formatFromUser(fromId, fromName);
            str += "</font>";
        }

        return str;
    }

    /**
     * Wraps a senderId link for value and id in black.
     */
    public static String formatMessage(String value, String id) {
        return "<font color='" + Constants.COLOR_BLACK + "'>" + formatFromUser(id, value) + "</font>";
    }

    /**
     * Anchor with href "quizSurveyAudience/<id>-<name>", whose visible text is value rather than
     * the audience name.
     */
    public static String formatQuizSurveyAudiance(String audienceId, String audienceName, String value) {
        return "<a href = 'quizSurveyAudience/" + audienceId + "-" + audienceName + "'><b>" + value + "</b></a>";
    }

    /**
     * Like formatFromUser but with a recipientId/ href, so a link handler can tell sender and
     * recipient links apart.
     */
    public static String formatToUser(String id, String name) {
        return "<a href = 'recipientId/" + id + "-" + name + "'><b>" + name + "</b></a>";
    }

    /**
     * Anchor with href "trackerName/<trackerId>". The bold text begins with a space before the
     * tracker name.
     */
    public static String formatTrackerName(String trackerId, String trackerName) {
        return "<a href = 'trackerName/" + trackerId + "'><b> " + trackerName + "</b></a>";
    }

    /**
     * Produces "<sender> to <recipient>" with senderId/ and recipientId/ links when recipientName
     * is non-empty, and only the sender link otherwise. recipientName must be non-null.
     */
    public static String formatWallTitle(String fromName, String recipientName, String fromId, String recipientId) {
        String TO = "to";
        String str = "";

        if (recipientName.length() > 0) {
            str += "<font color='" + Constants.COLOR_BLACK + "'>";
            str += formatFromUser(fromId, fromName);
            str += "</font>";
            str += " ";
            str += "<font color='" + Constants.COLOR_GREY + "'>";
            str += TO;
            str += "</font>";
            str += " ";

            str += "<font color='" + Constants.COLOR_BLACK + "'>";
            str += formatToUser(recipientId, recipientName);
            str += "</font>";
        } else {
            str += "<font color='" + Constants.COLOR_BLACK + "'>";
            str += formatFromUser(fromId, fromName);
            str += "</font>";
        }

        return str;
    }

    /**
     * Maps an access-history action constant to its icon. Each comparison ignores case except the
     * UPLOADED one below. TIME and any unmatched value both give access_time.
     */
    public static int getAccessHistoryIcon(String constant) {

        if (constant.equalsIgnoreCase(Constants.DOWNLOADED)) {
            return R.drawable.access_download;
        } else if (constant.equalsIgnoreCase(Constants.VIEWED)) {
            return R.drawable.access_view;
        } else if (constant.contains(Constants.UPLOADED)) {
            // Upload is a case-sensitive substring test, so any value that contains the UPLOADED
            // text also maps to the upload icon.
            return R.drawable.access_upload;
        } else if (constant.equalsIgnoreCase(Constants.RENAMED)) {
            return R.drawable.access_rename;
        } else if (constant.equalsIgnoreCase(Constants.MOVED)) {
            return R.drawable.access_move;
        } else if (constant.equalsIgnoreCase(Constants.SHARED)) {
            return R.drawable.access_share;
        } else if (constant.equalsIgnoreCase(Constants.CHECKED_OUT)) {
            return R.drawable.access_checkout;
        } else if (constant.equalsIgnoreCase(Constants.CHECKED_IN)) {
            return R.drawable.access_checkin;
        } else if (constant.equalsIgnoreCase(Constants.DISCARDED_CHECKOUT)) {
            return R.drawable.access_checkout_cross;
        } else if (constant.equalsIgnoreCase(Constants.PUBLIC_SHARED)) {
            return R.drawable.access_public_share;
        } else if (constant.equalsIgnoreCase(Constants.PUBLISH)) {
            return R.drawable.access_publish;
        } else if (constant.equalsIgnoreCase(Constants.CREATED)) {
            return R.drawable.access_create_new_folder;
        } else if (constant.equalsIgnoreCase(Constants.TIME)) {
            return R.drawable.access_time;
        } else if (constant.equalsIgnoreCase(Constants.RESTORED)) {
            return R.drawable.access_restore;
        } else if (constant.equalsIgnoreCase(Constants.PERMISSION_CHANGED)) {
            return R.drawable.access_share_permission;
        } else if (constant.equalsIgnoreCase(Constants.MODIFIED)) {
            return R.drawable.access_modified;
        } else {
            return R.drawable.access_time;
        }
    }

    /**
     * With content, shows it bold in a fixed color above value in small text. With empty content,
     * only value is shown, padded by line breaks. content must be non-null.
     */
    public static String getAlertDialogMsg(String content, String value) {
        if (!content.isEmpty()) {
            return "<br></br><font color='3772093'><b>" + content + "</b></font><br></br><br></br><small>" + value + "</small><br></br>";
        } else {
            return "<br></br> <br></br>" + value + "<br></br>";
        }
    }

    /**
     * Returns "#" followed by A to Z, 27 entries in all. A fresh list is built on each call, as an
     * anonymous ArrayList subclass filled in its initializer block.
     */
    public static List<String> getAlphabetData() {
        List<String> alphabetList = new ArrayList<String>() {
            {
                add("#");
                add("A");
                add("B");
                add("C");
                add("D");
                add("E");
                add("F");
                add("G");
                add("H");
                add("I");
                add("J");
                add("K");
                add("L");
                add("M");
                add("N");
                add("O");
                add("P");
                add("Q");
                add("R");
                add("S");
                add("T");
                add("U");
                add("V");
                add("W");
                add("X");
                add("Y");
                add("Z");
            }
        };

        return alphabetList;
    }

    /**
     * A zero-duration alpha animation with fillAfter set. Starting it on a view sets the view's
     * alpha at once and keeps that alpha after the animation ends.
     */
    public static AlphaAnimation getAnimation(Float startAlpha, Float endAlpha) {
        AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
        anim.setDuration(0);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * Background color from the presence code. 3 is online, except that the texts "On mobile" and
     * "Online on mobile" get the offline color. 6 is idle, 4 is do-not-disturb, and any other code
     * is offline. text must be non-null when the code is 3.
     */
    public static int getBackgroundTextColorForUserPresence(Context context, String text, byte code) {
        if (code == 3) {
            return (text.length() != 0
                    && (text.equalsIgnoreCase("On mobile") || text.equalsIgnoreCase("Online on mobile")) ?
                    context.getResources().getColor(R.color.offline_bg_color)
                    : context.getResources().getColor(R.color.online_bg_color));
        } else if (code == 6) {
            return (context.getResources().getColor(R.color.idle_bg_color));
        } else {
            return (context.getResources().getColor(code == 4 || code == 4
                    ? R.color.dnd_bg_color
                    : R.color.offline_bg_color));
        }
    }

    /**
     * Wraps the decoded HTML in a full page with inline CSS for the promo-boost classes, inside a
     * justified paragraph. The whole page is also written to the error log under the tag "$$".
     */
    public static String getBoostPostHtml(String htmlText) {
        StringBuilder outHtmlText = new StringBuilder();
        outHtmlText.append("<html><head><style type=\"text/css\">");
        outHtmlText.append(".promo-boost-main{font-size:14px;margin-top:10px}");
        outHtmlText.append(".promo-boost-main p{line-height:19.5px}");
        outHtmlText.append(".promo-boost-box{border:solid 1px #dce1e7;padding:10px;margin:20px 0 0 0;display:flex}");
        outHtmlText.append(".promo-boost-img{width:162px;height:100px;background-size:cover;background-position:center center;margin-right:10px;background-color:#eaeaea}");
        outHtmlText.append(".promoboost-rhs{flex:1}");
        outHtmlText.append(".bold{font-weight:700}");
        outHtmlText.append(".bottom-5{margin-bottom:5px}");
        outHtmlText.append(".top-5{margin-top:5px}");
        outHtmlText.append(".ma-grey{color:#717171}");
        outHtmlText.append(".post-boost-mlink{display:inline-block;color:#fff;-webkit-border-radius:2px;-moz-border-radius:2px;border-radius:2px;padding:7px 20px;line-height:1.3;margin:15px 0 0 0;text-decoration:none;background:#1497d5;font-size:16px}");
        outHtmlText.append("</style></head><body><p align=\"justify\">");
        outHtmlText.append(Utility.decodeTags(htmlText)).append("</p> </body></html>");
        Log.e("$$", "getBoostPostHtml: " + outHtmlText.toString());
        return outHtmlText.toString();
    }

    /**
     * Appends string resource ids for a wiki post's menu to menuList without clearing it. Get link
     * always comes first, and View sub-wiki follows when the post has children. Only with explore
     * permission are rename (edit properties when isServerVersion15_5 is true), move, edit and
     * delete added, each behind its own permission flag.
     */
    public static void getBottomMenus(List<Integer> menuList, Post post, Context mActivity, boolean isFilter, int postTypeId) {
        int iconStyle = ConfigurationCache.fontAwesomeIconStyle;

        {
            menuList.add(R.string.str_get_link);

            if (post.children_count > 0)
                menuList.add(R.string.str_view_sub_wiki);

            if (post.isExploredPermission) {
                if (post.canRename)
                    menuList.add(Utility.isServerVersion15_5(mActivity) ? R.string.str_edit_properties : R.string.str_rename);

                if (post.canMove)
                    menuList.add(R.string.str_move);

                // The single & evaluates isServerVersion13_2 even when canEdit is false; the
                // outcome matches &&.
                if (post.canEdit & Utility.isServerVersion13_2(mActivity))
                    menuList.add(Utility.isServerVersion15_5(mActivity) ? R.string.str_edit_wiki_content : R.string.str_edit);

                if (post.canDelete)
                    menuList.add(R.string.str_delete);
            }
        }

    }

    /**
     * Appends MAMenuItem entries tagged with the menu id constants above. The order is Get link,
     * then Watch or Unwatch by isPinned (only when an associated feed id exists), then View
     * sub-wiki when the post has children and this is not already a sub view. With explore
     * permission, Rename (gated on canEdit), Move, Duplicate, Edit and Delete follow.
     */
    public static void getBottomMenus(List<MAMenuItem> menuList, Post post, Context mActivity, boolean subView, boolean isFilter) {

        // A draft listed under a filter gets only Discard draft, and the method returns before any
        // other entry is added.
        if (post.isDraft && isFilter) {
            MAMenuItem deleteDraft = new MAMenuItem();
            deleteDraft.title = mActivity.getString(R.string.str_discard_draft);
            deleteDraft.menuId = DELETE_DRAFT;
            menuList.add(deleteDraft);
            return;
        }

        int iconStyle = ConfigurationCache.fontAwesomeIconStyle;

        MAMenuItem copyLink = new MAMenuItem();
        copyLink.title = mActivity.getString(R.string.str_get_link);
        copyLink.menuId = COPY_LINK;
        menuList.add(copyLink);

        // Watching needs a feed to attach to, so the entry is offered only when assocFeedID is
        // non-empty.
        if(post.assocFeedID!=null && !post.assocFeedID.isEmpty()) {
            MAMenuItem watch = new MAMenuItem();
            watch.title = mActivity.getString(!post.isPinned ? R.string.str_watch : R.string.str_dm_unwatch);
            watch.menuId = PIN_IT;
            menuList.add(watch);
        }

        if (post.children_count > 0 && !subView) {
            MAMenuItem viewSubWiki = new MAMenuItem();
            viewSubWiki.title = mActivity.getString(R.string.str_view_sub_wiki);
            viewSubWiki.menuId = SUB_WIKI;
            menuList.add(viewSubWiki);
        }

        // Duplicate needs only explore permission. Edit also requires the post not to be archived
        // and isServerVersion13_2 to be true.
        if (post.isExploredPermission) {
            if (post.canEdit) {
                MAMenuItem rename = new MAMenuItem();
                rename.title = mActivity.getString(R.string.str_rename);
                rename.menuId = RENAME;
                menuList.add(rename);
            }

            if (post.canMove) {
                MAMenuItem move = new MAMenuItem();
                move.title = mActivity.getString(R.string.str_move);
                move.menuId = MOVE;
                menuList.add(move);
            }

            MAMenuItem duplicate = new MAMenuItem();
            duplicate.title = mActivity.getString(R.string.str_duplicate);
            duplicate.menuId = DUPLICATE;
            menuList.add(duplicate);

            if (post.canEdit && !post.isArchived && Utility.isServerVersion13_2(mActivity)) {
                MAMenuItem edit = new MAMenuItem();
                edit.title = mActivity.getString(R.string.str_edit);
                edit.menuId = EDIT;
                menuList.add(edit);
            }

            if (post.canDelete) {
                MAMenuItem delete = new MAMenuItem();
                delete.title = mActivity.getString(R.string.str_delete);
                delete.menuId = DELETE;
                menuList.add(delete);
            }

        }

    }

    /**
     * Builds "<commenter link> last commented|answered|replied". commentType 1 gives answered.
     * Otherwise a parentID of "-1" gives commented and any other value gives replied, so parentID
     * must be non-null unless commentType is 1. Texts are localized when the base activity is
     * alive, and English literals otherwise.
     */
    public static String getCommentTitle(Comment feedComment, String strToId, String toName) {
        String repliedStr = "";

        SoftReference<BaseActivity> baseActivity = BaseActivity.baseIntsance;
        BaseActivity mAcitvity = baseActivity != null ? baseActivity.get() : null;
        if(mAcitvity!=null)
        {
            repliedStr = mAcitvity.getString(R.string.str_last_commented);

            // The localized texts follow the same choice as the English fallback in the else
            // branch, so the two branches must be kept in step.
            if (feedComment.commentType == 1) {
                repliedStr = mAcitvity.getString(R.string.str_last_answered);
            } else if (feedComment.parentID .equals("-1")) {
                repliedStr = mAcitvity.getString(R.string.str_last_commented);
            } else {
                repliedStr = mAcitvity.getString(R.string.str_last_replied);
            }
        }
        else {
            if (feedComment.commentType == 1) {
                repliedStr = "last answered";
            } else {
                if (feedComment.parentID .equals("-1")) {
                    repliedStr = "last commented";
                } else {
                    repliedStr = "last replied";
                }
            }
        }

        String str = "";
        // strToId must be non-null. When it is the current user's id, the link shows
        // Engage.myFullName instead of toName.
        if(strToId.equals(Engage.felixId))
        {
            str = "<font color='" + Constants.COLOR_FEED_TEXT + "'>";
            str += formatFromUser(strToId,Engage.myFullName);
        }
        else {
            str = "<font color='" + Constants.COLOR_FEED_TEXT + "'>";
            str += formatFromUser(strToId,toName);
        }

        str += "</font>";
        str += " ";
        str += "<font color='" + Constants.COLOR_GREY + "'>";
        str += repliedStr;
        str += "</font>";

        return str;
    }

    /**
     * Same wording rules as getCommentTitle, but the name is plain bold text instead of a
     * senderId/ link, so it cannot be tapped.
     */
    public static String getCommentTitleForZendesk(Comment feedComment, String strToId, String toName) {
        String repliedStr = "";

        SoftReference<BaseActivity> baseActivity = BaseActivity.baseIntsance;
        BaseActivity mAcitvity = baseActivity != null ? baseActivity.get() : null;
        if(mAcitvity!=null)
        {
            repliedStr = mAcitvity.getString(R.string.str_last_commented);

            if (feedComment.commentType == 1) {
                repliedStr = mAcitvity.getString(R.string.str_last_answered);
            } else if (feedComment.parentID .equals("-1")) {
                repliedStr = mAcitvity.getString(R.string.str_last_commented);
            } else {
                repliedStr = mAcitvity.getString(R.string.str_last_replied);
            }
        }
        else {
            if (feedComment.commentType == 1) {
                repliedStr = "last answered";
            } else {
                if (feedComment.parentID .equals("-1")) {
                    repliedStr = "last commented";
                } else {
                    repliedStr = "last replied";
                }
            }
        }

        String str = "";
        if(strToId.equals(Engage.felixId))
        {
            str = "<font color='" + Constants.COLOR_FEED_TEXT + "'><b>";
            str += Engage.myFullName;
        }
        else {
            str = "<font color='" + Constants.COLOR_FEED_TEXT + "'><b>";
            str += toName;
        }

        str += "</b></font>";
        str += " ";
        str += "<font color='" + Constants.COLOR_GREY + "'>";
        str += repliedStr;
        str += "</font>";

        return str;
    }

    /**
     * Returns the resource id at position directly; position must be within 0 to 13, as produced
     * by getNextCompanyPageColor.
     */
    public static int getCompanyInfoColor(int position) {
        return companyColorResIds[position];
    }

    /**
     * Direct lookup into the newer palette; position must be within 0 to 13.
     */
    public static int getCompanyInfoColorNew(int position) {
        return companyColorNewResIds[position];
    }

    /**
     * Picks black or white to stand on the given color, using luminance weights 0.299, 0.587 and
     * 0.114. Example: yellow (255,255,0) has luminance 0.886, so a = 0.114 and the result is
     * black. Navy (0,0,128) has luminance about 0.057, so a ≈ 0.94 and the result is white.
     */
    @ColorInt
    public static int getContrastColor(@ColorInt int color) {
        // Counting the perceptive luminance - human eye favors green color...
        double a = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // a measures darkness: below 0.5 the color is light and gets black (0), otherwise it gets
        // white (255).
        int d = a < 0.5 ? 0 : 255;
        return Color.rgb(d, d, d);
    }

    /**
     * Inflates the sign-out layout as a general confirm dialog. A title or message id of 0 keeps
     * the layout's own text. The yes, no and cancel buttons, when present and given a listener,
     * get theme-colored text and all share clickListener, which must tell them apart by view id.
     * The dialog is returned unshown.
     */
    public static AppCompatDialog getDialogBox(Activity mActivity, View.OnClickListener clickListener, int mTitle, int mMessage) {
        AppCompatDialog dialog = new AppCompatDialog(mActivity, R.style.customMaterialDialogNoTiitle);
        dialog.setContentView(R.layout.signout_dialog_layout);
        // The title is themed only when one is supplied; otherwise the layout's default title
        // color remains.
        if (mTitle != 0) {
            ((TextView) dialog.findViewById(R.id.title)).setText(mTitle);
            ((TextView) dialog.findViewById(R.id.title)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mActivity));
        }
        if (mMessage != 0)
            ((TextView) dialog.findViewById(R.id.message_txt)).setText(mMessage);

        // A null clickListener leaves every button unwired, so tapping them does nothing and the
        // dialog can only be closed by an outside touch or back.
        if (dialog.findViewById(R.id.signout_yes_btn_id) != null && clickListener != null) {
            ((AppCompatButton) dialog.findViewById(R.id.signout_yes_btn_id)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mActivity));
            dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(clickListener);
        }

        if (dialog.findViewById(R.id.signout_no_btn_id) != null && clickListener != null) {
            ((AppCompatButton) dialog.findViewById(R.id.signout_no_btn_id)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mActivity));
            dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(clickListener);
        }

        if (dialog.findViewById(R.id.cancel) != null && clickListener != null) {
            ((AppCompatButton) dialog.findViewById(R.id.cancel)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mActivity));
            dialog.findViewById(R.id.cancel).setOnClickListener(clickListener);
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * String version of getDialogBox. Title and message are always set, and only the yes and no
     * buttons are wired; the cancel button is left untouched.
     */
    public static AppCompatDialog getDialogBox(Activity mActivity, View.OnClickListener clickListener, String title, String mMessage) {
        AppCompatDialog dialog = new AppCompatDialog(mActivity, R.style.customMaterialDialogNoTiitle);
        dialog.setContentView(R.layout.signout_dialog_layout);

        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.title)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mActivity));

        ((TextView) dialog.findViewById(R.id.message_txt)).setText(mMessage);

        if (dialog.findViewById(R.id.signout_yes_btn_id) != null && clickListener != null) {
            ((AppCompatButton) dialog.findViewById(R.id.signout_yes_btn_id)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mActivity));
            dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(clickListener);
        }

        if (dialog.findViewById(R.id.signout_no_btn_id) != null && clickListener != null) {
            ((AppCompatButton) dialog.findViewById(R.id.signout_no_btn_id)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mActivity));
            dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(clickListener);
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Same wiring as the resource-id getDialogBox, but built on the discart_dialog layout.
     */
    public static AppCompatDialog getDialogBoxForDiscart(Activity mActivity, View.OnClickListener clickListener, int mTitle, int mMessage) {

        AppCompatDialog dialog = new AppCompatDialog(mActivity, R.style.customMaterialDialogNoTiitle);
        dialog.setContentView(R.layout.discart_dialog);
        if (mTitle != 0) {
            ((TextView) dialog.findViewById(R.id.title)).setText(mTitle);
            ((TextView) dialog.findViewById(R.id.title)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mActivity));
        }
        if (mMessage != 0)
            ((TextView) dialog.findViewById(R.id.message_txt)).setText(mMessage);

        if (dialog.findViewById(R.id.signout_yes_btn_id) != null && clickListener != null) {
            ((AppCompatButton) dialog.findViewById(R.id.signout_yes_btn_id)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mActivity));
            dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(clickListener);
        }

        if (dialog.findViewById(R.id.signout_no_btn_id) != null && clickListener != null) {
            ((AppCompatButton) dialog.findViewById(R.id.signout_no_btn_id)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mActivity));
            dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(clickListener);
        }

        if (dialog.findViewById(R.id.cancel) != null && clickListener != null) {
            ((AppCompatButton) dialog.findViewById(R.id.cancel)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mActivity));
            dialog.findViewById(R.id.cancel).setOnClickListener(clickListener);
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Maps emoji image file names to bundled drawables. An unknown name returns -1, which must be
     * checked before it is used as a resource id. A null name throws NullPointerException, as any
     * switch on a String does.
     */
    public static int getDrawableByName(String drawable) {
        switch (drawable) {
            case "+1.png":
                return R.drawable.os_thumbs_up;
            case "-1.png":
                return R.drawable.os_thumbs_down;
            case "smile.png":
                return R.drawable.smile;
            case "smiley.png":
                return R.drawable.smiley;
            case "blush.png":
                return R.drawable.blush;
            case "joy.png":
                return R.drawable.joy;
            case "smirk.png":
                return R.drawable.smirk;
            case "stuck_out_tongue.png":
                return R.drawable.stuck_out_tongue;
            case "stuck_out_tongue_closed_eyes.png":
                return R.drawable.stuck_out_tongue_closed_eyes;
            case "stuck_out_tongue_winking_eye.png":
                return R.drawable.stuck_out_tongue_winking_eye;
            case "angry.png":
                return R.drawable.angry;
            case "astonished.png":
                return R.drawable.astonished;
            case "cold_sweat.png":
                return R.drawable.cold_sweat;
            case "relaxed.png":
                return R.drawable.relaxed;
            case "cry.png":
                return R.drawable.cry;
            case "laughing.png":
                return R.drawable.laughing;
            case "sleeping.png":
                return R.drawable.sleeping;
            case "satisfied.png":
                return R.drawable.satisfied;
            case "beers.png":
                return R.drawable.beers;
            case "scream.png":
                return R.drawable.scream;
            case "neutral_face.png":
                return R.drawable.neutral_face;
            case "anguished.png":
                return R.drawable.anguished;
            case "beer.png":
                return R.drawable.beer;
            // -1 is never a valid resource id, which is why it marks a missing emoji.
            default:
                return -1;

        }
    }

    /**
     * Display name for a top-level drive entry. My Drive and Network Drive are matched by name,
     * the rest by id, and any other entry keeps its own name. Entity drives join the configured
     * singular name with the localized files word. Example: singular "Team" with files text
     * "Files" gives "Team Files".
     */
    public static String getFolderName(AdvancedDocument selectedDocument, Context mActivity) {

        boolean isSwedish = false;
        // The locale comes from the settings preference user_locale, defaulting to
        // R.string.default_lang.
        String language = SettingPreferencesUtility.INSTANCE.get(mActivity)
                .getString("user_locale", mActivity.getString(R.string.default_lang));
        if (language.equalsIgnoreCase(Constants.LANGUAGE_DUTCH)) {
            isSwedish = true;
        }

        if (selectedDocument.name.equalsIgnoreCase("My Drive")) {
            return mActivity.getString(R.string.str_my_drive);
        } else if (selectedDocument.id.equalsIgnoreCase("PROJECT")) {
            // When the locale equals Constants.LANGUAGE_DUTCH, isSwedish is true and the files
            // word is lowercased and joined with no space, so "Team" gives "Teamfiles". For groups
            // an "s" joins them instead, giving "Teamsfiles".
            return ConfigurationCache.ProjectSingularName + (isSwedish ? "" : " ") + (isSwedish ? mActivity.getString(R.string.str_files).toLowerCase() : mActivity.getString(R.string.str_files));
        } else if (selectedDocument.id.equalsIgnoreCase("GROUP")) {
            return ConfigurationCache.GroupSingularName + (isSwedish ? "s" : " ") + (isSwedish ? mActivity.getString(R.string.str_files).toLowerCase() : mActivity.getString(R.string.str_files));
        } else if (selectedDocument.id.equalsIgnoreCase("OPPORTUNITY")) {
            return mActivity.getString(R.string.str_files).toLowerCase();
        } else if (selectedDocument.id.equalsIgnoreCase("DEPARTMENT")) {
            return ConfigurationCache.DepartmentSingularName + (isSwedish ? "" : " ") + (isSwedish ? mActivity.getString(R.string.str_files).toLowerCase() : mActivity.getString(R.string.str_files));
        } else if (selectedDocument.id.equalsIgnoreCase("RECENT")) {
            return mActivity.getString(R.string.str_recent_drive);
        } else if (selectedDocument.id.equalsIgnoreCase("SHARED")) {
            return mActivity.getString(R.string.str_share_drive);
        } else if (selectedDocument.name.equalsIgnoreCase("Network Drive")) {
            return mActivity.getString(R.string.str_network_drive);

        } else if (selectedDocument.id.equalsIgnoreCase("PINNED")) {
            return mActivity.getString(R.string.unwatch);
        } else if (selectedDocument.id.equalsIgnoreCase("REPORTS_FOLDER_NAME")) {
            return mActivity.getString(R.string.str_report_drive);
        } else {
            return selectedDocument.name;
        }
    }

    /**
     * App type 6 gets a transparent header button background; every other app type gets the custom
     * action selector.
     */
    public static int getHeaderBarSelector() {
        if (EngageApp.getAppType() == 6)
            return R.drawable.header_button_transparent;
        else
            return R.drawable.custom_header_action_btn;
    }

    /**
     * Converts "rgb(r, g, b)" into "#rrggbb". Example: "rgb(20, 151, 213)" is stripped to "20,
     * 151, 213", split into three numbers and formatted as "#1497d5". rgbString must be non-null.
     */
    public static String getHexColorValueFromRGB(String rgbString) {
        rgbString = rgbString.replace("rgb", "");
        rgbString = rgbString.replace("(", "");
        rgbString = rgbString.replace(")", "");

        // Any split other than three parts leaves the result empty. An rgba string, for instance,
        // keeps its alpha as a fourth part and so returns "".
        String colors[] = rgbString.split(",");

        String hexColor = "";
        try {
            if (colors.length == 3) {
                int r = Integer.parseInt(colors[0].trim());
                int g = Integer.parseInt(colors[1].trim());
                int b = Integer.parseInt(colors[2].trim());

                hexColor = String.format("#%02x%02x%02x", r, g, b);
            }
        } catch (Exception e) {
            // A part that is not an integer falls back to a fixed default color rather than
            // returning an empty value.
            hexColor = "#318019";
        }
        return hexColor;
    }

    /**
     * Accepts either a localized category label, which maps to the small icon, or a one-letter
     * code I, U, F or R, which maps to the full-size icon. Anything else returns null.
     */
    public static Drawable getImageForBookmarkCategory(Context mActivity, String category) {

        int resId = 0;

        // Labels are compared with the current locale's strings, so a label saved under another
        // language is matched only through its letter code.
        if (category.equalsIgnoreCase(mActivity.getResources().getString(R.string.str_important)))
            resId = R.drawable.important_small;
        else if (category.equalsIgnoreCase(mActivity.getResources().getString(R.string.str_urgent)))
            resId = R.drawable.urgent_small;
        else if (category.equalsIgnoreCase(mActivity.getResources().getString(R.string.str_follow_up)))
            resId = R.drawable.follow_up_small;
        else if (category.equalsIgnoreCase(mActivity.getResources().getString(R.string.str_remember)))
            resId = R.drawable.read_it_later_small;
        else if (category.equalsIgnoreCase("I"))
            resId = R.drawable.important;
        else if (category.equalsIgnoreCase("U"))
            resId = R.drawable.urgent;
        else if (category.equalsIgnoreCase("F"))
            resId = R.drawable.follow_up;
        else if (category.equalsIgnoreCase("R"))
            resId = R.drawable.read_it_later;
        else
            return null;

        return ContextCompat.getDrawable(mActivity, resId);

    }

    /**
     * Pulls learn_datarow_id out of a URL whose last path segment is Base64. URLs that contain "?"
     * are skipped and return "". Example: a segment that decodes to "learn_datarow_id=42&x=1"
     * gives "42". Any exception, such as malformed Base64, also leaves "".
     */
    public static String getLearnsEntryIdfromUrl(String value) {
        String entryId = "";
        try {
            // The id is only looked for in the path, so a URL with a query string never goes
            // through the decoding.
            if (!value.contains("?")) {
                String temp = value.substring(value.lastIndexOf("/") + 1);
                if (!temp.isEmpty()) {
                    String resp = Utility.getBase64DecodedString(temp);
                    // With "&" the decoded text is parsed as key=value pairs. Without it, the text
                    // after the last "=" is taken, e.g. "learn_datarow_id=7" gives "7".
                    if (resp.contains("learn_datarow_id")) {
                        if (resp.contains("&")) {
                            HashMap<String, String> map = Utility.getParameterFromString(resp, "&", "=");
                            if (map.containsKey("learn_datarow_id")) {
                                entryId = map.get("learn_datarow_id");
                            }
                        } else {
                            entryId = resp.substring(resp.lastIndexOf("=") + 1);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return entryId;
    }

    /**
     * Returns the first of the longest strings. Only a strictly longer string moves maxIndex, so a
     * tie keeps the earlier one. The array must be non-empty and contain no null.
     */
    public static String getLongestString(String[] array) {
        int maxLength = array[0].length();
        int maxIndex = 0;
        // The scan starts at index 1 because element 0 is already the current maximum.
        for (int i = 1; i < array.length; i++) {
            if(array[i].length() > maxLength) {
                maxLength = array[i].length();
                maxIndex = i;
            }
        }
        return array[maxIndex];
    }

    /**
     * Returns the next background color resource and advances the shared colorIndex, wrapping
     * after the tenth. Example: after ten calls colorIndex is 10, so the next call resets it to 0
     * and returns bg_color1.
     */
    public static int getNextColor() {
        int bgColor = 0;
        try {
            // Both conditions test the same bound, index 10 or higher.
            if (colorIndex > bgColorResIds.length - 1 || colorIndex >= bgColorResIds.length) {
                colorIndex = 0;
            }
            bgColor = bgColorResIds[colorIndex];
            colorIndex++;
        } catch (Exception e) {
            colorIndex = 0;
            bgColor = bgColorResIds[colorIndex];
            colorIndex++;
        }

        return bgColor;
    }

    /**
     * Returns an index into the company color arrays, not a color. Starting from -1, successive
     * calls return 0, 1 and so on up to 13.
     */
    public static int getNextCompanyPageColor() {
        try {
            // Once the cursor reaches 13 it is reset to 0 and then incremented, so after the first
            // pass the sequence restarts at 1 and runs 1 to 13.
            if (companyPageColorIndex > companyColorResIds.length - 1 || companyPageColorIndex >= (companyColorResIds.length - 1)) {
                companyPageColorIndex = 0;
            }
            companyPageColorIndex++;

        } catch (Exception e) {
            companyPageColorIndex = 0;
            companyPageColorIndex++;
        }
        return companyPageColorIndex;
    }

    /**
     * Icon for a user's presence. A null user is offline. Code 3 is online, except that the texts
     * "On mobile" and "Online on mobile" give the mobile bullet. 6 is idle, 4 is do-not-disturb,
     * and any other code is offline. presenceStr must be non-null when the code is 3.
     */
    public static int getPresenceStatusIcon(EngageUser user) {
        if (user == null) {
            return R.drawable.offline_bullet;
        }
        byte presenceCode = user.presence;
        String presenceText = user.presenceStr;

        if (presenceCode == 3) {
            if (presenceText.length() != 0
                    && (presenceText.equalsIgnoreCase("On mobile") || presenceText.equalsIgnoreCase("Online on mobile"))) {
                return (R.drawable.onmobile_bullet);
            }
            return (R.drawable.online_icon);
        } else if (presenceCode == 6) {
            return (R.drawable.idle_icon);
        } else if (presenceCode == 4) {
            return (R.drawable.dnd_icon);
        } else if (presenceCode == 4) {
            return (R.drawable.dnd_icon);
        } else {
            return (R.drawable.offline_bullet);
        }
    }

    /**
     * Dialog showing a user's photo in a Fresco SimpleDraweeView, with a name-based default
     * drawable sized for 250 dp as placeholder. The dialog is returned unshown.
     */
    public static AppCompatDialog getProfilePicDialog(Activity mActitivity, EngageUser user) {
        AppCompatDialog dialog = new AppCompatDialog(mActitivity, R.style.nobackgroudDialog);
        dialog.setContentView(R.layout.colleague_profile_img_dialog);
        SimpleDraweeView profileImage = (SimpleDraweeView) dialog.findViewById(R.id.profile_img);
        Drawable defaultDrawable = Cache.getDefaultDrawableFromUserName(mActitivity, user, Utility.convertSizeInDP(mActitivity, 250));
        profileImage.getHierarchy().setPlaceholderImage(defaultDrawable);
        // A user marked with the default photo, or with no URL, gets Uri.EMPTY, leaving only the
        // placeholder. Otherwise spaces in the URL are encoded as %20 before parsing.
        profileImage.setImageURI(!user.hasDefaultPhoto && user.imageUrl != null ? Uri.parse(user.imageUrl.replaceAll(" ", "%20")) : Uri.EMPTY);
        return dialog;
    }

    /**
     * Renders "<n>. <question>" from the question's HTML, linkified and with trailing blank lines
     * removed. Html.sContext is set from baseIntsance first, so the base activity reference must
     * still hold an activity.
     */
    public static CharSequence getQuestionTextWithPosition(int position, QuestionsModel questionsModel) {
        Html.sContext = BaseActivity.baseIntsance.get();
        final AreTagHandler areTagHandler = new AreTagHandler();
        // Numbering is one-based: position 0 shows "1. ".
        int count = position + 1;
        CharSequence html = Html.fromHtml(count + ". " + Utility.decodeTags(questionsModel.questinName), 1, null, areTagHandler);

        html = Html.noTrailingwhiteLines(Utility.linkifyHtml(html, 15));
        return html;

    }

    /**
     * Builds a StateListDrawable from two parallel arrays of at least six entries. Index 0 is
     * pressed and focused, 1 selected, 2 checked, 3 unchecked, 5 disabled and 4 the default. A
     * resource id of -1 skips its slot.
     */
    public static StateListDrawable getStateListDrawable(Context mContext, int[] ivRes, int[] iColor) {
        StateListDrawable states = new StateListDrawable();

        if (ivRes[0] != -1) {
            // mutate() gives this drawable its own state, so the color filter does not recolor
            // other users of the same resource.
            Drawable iv = mContext.getResources().getDrawable(ivRes[0]).mutate();
            iv.setColorFilter(new PorterDuffColorFilter(iColor[0], PorterDuff.Mode.SRC_IN));
            states.addState(new int[]{android.R.attr.state_pressed}, iv);
            states.addState(new int[]{android.R.attr.state_focused}, iv);
        }

        if (ivRes[1] != -1) {
            Drawable isv = mContext.getResources().getDrawable(ivRes[1]).mutate();
            isv.setColorFilter(new PorterDuffColorFilter(iColor[1], PorterDuff.Mode.SRC_IN));
            states.addState(new int[]{android.R.attr.state_selected}, isv);
        }

        if (ivRes[2] != -1) {
            Drawable ic = mContext.getResources().getDrawable(ivRes[2]).mutate();
            ic.setColorFilter(new PorterDuffColorFilter(iColor[2], PorterDuff.Mode.SRC_IN));
            states.addState(new int[]{android.R.attr.state_checked}, ic);
        }

        if (ivRes[3] != -1) {
            Drawable inc = mContext.getResources().getDrawable(ivRes[3]).mutate();
            inc.setColorFilter(new PorterDuffColorFilter(iColor[3], PorterDuff.Mode.SRC_IN));
            states.addState(new int[]{-android.R.attr.state_checked}, inc);
        }

        if (ivRes[5] != -1) {
            Drawable ind = mContext.getResources().getDrawable(ivRes[5]).mutate();
            ind.setColorFilter(new PorterDuffColorFilter(iColor[5], PorterDuff.Mode.SRC_IN));
            states.addState(new int[]{-android.R.attr.state_enabled}, ind);
        }

        // The empty state set matches every state. StateListDrawable uses the first matching
        // entry, so the default must come last, after the disabled entry at index 5.
        if (ivRes[4] != -1) {
            Drawable ins = mContext.getResources().getDrawable(ivRes[4]).mutate();
            ins.setColorFilter(new PorterDuffColorFilter(iColor[4], PorterDuff.Mode.SRC_IN));
            states.addState(new int[]{}, ins);
        }

        return states;
    }

    /**
     * Ignores text and code and returns the header bar title color for every presence.
     */
    public static int getTextColorForUserPresence(Context context, String text, byte code) {
        return (context.getResources().getColor(R.color.header_bar_title_txt_color));
    }

    /**
     * Converts an editor's text with mention chips into the plain text that gets sent. Each
     * MentionSpan becomes its hashtag primary text, the user's mention name or the team mention,
     * followed by a space, and the result is trimmed. Edits go to a MentionsEditable built from
     * the input. The input itself is stored in Cache.editableMsg.
     */
    public static String getTextFromSpan(Editable editableMsg) {
        Cache.editableMsg = editableMsg;
        Editable msgToSend = new MentionsEditable(editableMsg);
        MentionSpan[] spans = editableMsg.getSpans(0, editableMsg.length(), MentionSpan.class);

        if (spans != null && spans.length > 0) {
            // Spans are processed from last to first. Each position is looked up in msgToSend, the
            // copy being edited, right before its replacement.
            for (int i = spans.length; --i >= 0; ) {
                MentionSpan span = spans[i];

                int start;
                int end;
                if (span.getMention() instanceof HashtagModel) {
                    HashtagModel modal = (HashtagModel) span.getMention();
                    start = msgToSend.getSpanStart(span);
                    end = msgToSend.getSpanEnd(span);
                    msgToSend.replace(start, end, modal.getPrimaryText() + " ");
                } else if (span.getMention() instanceof EngageUser) {
                    EngageUser colleague = (EngageUser) span.getMention();
                    start = msgToSend.getSpanStart(span);
                    end = msgToSend.getSpanEnd(span);
                    msgToSend.replace(start, end, colleague.userMentionName + " ");
                } else {
                    // A mention that is neither a hashtag nor a user is cast to Project; any other
                    // mention type throws ClassCastException.
                    Project team = (Project) span.getMention();
                    start = msgToSend.getSpanStart(span);
                    end = msgToSend.getSpanEnd(span);
                    msgToSend.replace(start, end, team.teamMention + " ");
                }
            }
        }

        // Without mention spans, the editable's own text is returned, trimmed.
        String msgBody = spans != null && spans.length > 0 ? msgToSend.toString() : editableMsg.toString();
        return msgBody != null ? msgBody.trim() : msgBody;
    }

    /**
     * Same decoding as getLearnsEntryIdfromUrl, looking for the tracker_datarow_id key.
     */
    public static String getTrackerEntryIdfromUrl(String value) {
        String entryId = "";
        try {
            if (!value.contains("?")) {
                String temp = value.substring(value.lastIndexOf("/") + 1);
                if (!temp.isEmpty()) {
                    String resp = Utility.getBase64DecodedString(temp);
                    if (resp.contains("tracker_datarow_id")) {
                        if (resp.contains("&")) {
                            HashMap<String, String> map = Utility.getParameterFromString(resp, "&", "=");
                            if (map.containsKey("tracker_datarow_id")) {
                                entryId = map.get("tracker_datarow_id");
                            }
                        } else {
                            entryId = resp.substring(resp.lastIndexOf("=") + 1);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return entryId;
    }

    /**
     * Without a colleague, the status text decides, ignoring case: Online, Offline, Busy or Do Not
     * Disturb, and the two mobile texts. Any other text is offline, and userStatus must be
     * non-null. With a colleague, its presence code decides as in getPresenceStatusIcon, and
     * userStatus is not read.
     */
    public static int getUserChatStatusDrawableId(String userStatus, EngageUser colleague) {
        if (colleague == null) {
            if (userStatus.equalsIgnoreCase("Online")) {
                return R.drawable.online_icon;
            } else if (userStatus.equalsIgnoreCase("Offline")) {
                return R.drawable.offline_bullet;
            } else if (userStatus.equalsIgnoreCase("Busy")) {
                return R.drawable.dnd_icon;
            } else if (userStatus.equalsIgnoreCase("Do Not Disturb")) {
                return R.drawable.dnd_icon;
            } else if (userStatus.length() != 0
                    && (userStatus.equalsIgnoreCase("On mobile") || userStatus.equalsIgnoreCase("Online on mobile"))) {
                return R.drawable.onmobile_bullet;
            } else {
                return R.drawable.offline_bullet;
            }
        }
        // The colleague's presenceStr must be non-null for codes 3 and 4, where it is compared.
        byte presenceCode = colleague.presence;
        String presenceText = colleague.presenceStr;

        if (presenceCode == 3) {
            if (presenceText.length() != 0
                    && (presenceText.equalsIgnoreCase("On mobile") || presenceText.equalsIgnoreCase("Online on mobile"))) {
                return (R.drawable.onmobile_bullet);
            }
            return (R.drawable.online_icon);
        } else if (presenceCode == 6) {
            return (R.drawable.idle_icon);
        } else if (presenceCode == 4) {

            if (presenceText.equalsIgnoreCase("Do Not Disturb")) {
                return (R.drawable.dnd_icon);
            } else {
                return (R.drawable.dnd_icon);
            }
        } else {
            return (R.drawable.offline_bullet);
        }
    }

    /**
     * Turns the comma-separated option indexes in yourVote into option labels and summarizes them.
     * One choice shows its label; several show the first label plus ", +N". Example: votes "0,2"
     * on options [Yes, No, Maybe] gives "Yes, +1". An entry that is not a number throws
     * NumberFormatException.
     */
    public static String getVoteLabel(Feed mFeed, boolean minimize) {
        Vector<String> feeds = Utility.decodeString(mFeed.yourVote, ",");
        ArrayList<String> list = new ArrayList<>();

        for (int i = 0; i < feeds.size(); i++) {
            int index = Integer.parseInt("" + feeds.get(i));

            // Indexes beyond the option list are skipped instead of failing, so a vote for a
            // removed option simply drops out.
            if (mFeed.pollOptionsList.size() > index)
                list.add(mFeed.pollOptionsList.get(index));
        }
        // No matched option gives an empty label.
        if (list.size() != 0) {
            if (list.size() == 1)
                return list.get(0);
            else if (minimize) {
                return list.get(0) + ", +" + (list.size() - 1);
            } else if (list.size() >= 5) {
                // Five or more choices with minimize off shorten the first label. Example:
                // "Excellent" with five choices becomes "Excel... , +4", the first five
                // characters, "...", a space, and the count.
                String str = list.get(0);

                if (str.length() > 6)
                    str = str.substring(0, 5) + "...";

                return str + " " + ", +" + (list.size() - 1);
            } else {
                return list.get(0) + ", +" + (list.size() - 1);
            }
        }

        return "";
    }

    /**
     * Flag dialog for a comment. Submit goes to FlagCommentClickListener, which receives the
     * dialog, context, ids, listener, comment, the note field and the radio group, so it reads the
     * reason and note itself. Cancel goes to a RecognitionClickRouter built with the dialog and 5.
     * The keyboard's Done only dismisses, without sending a flag.
     */
    public static void handleFlagThisContent(final Context mContext, final String strFromId, final Comment feedComment, final String feedId, final ICacheModifiedListener listener) {
        final AppCompatDialog dialog = new AppCompatDialog(mContext, R.style.AppCompatAlertDialogStyle);
        MAThemeUtil.INSTANCE.setDialogTitleColor(dialog, mContext.getString(R.string.str_flag_content));
        dialog.setContentView(R.layout.flag_this_feed_layout);

        final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        final AppCompatEditText commentsEditText = dialog.findViewById(R.id.ed_comment);
        final TextView countText = (TextView) dialog.findViewById(R.id.count_text_view);
        dialog.setCanceledOnTouchOutside(true);

        // Both buttons are wired before the dialog is shown, so a tap can never reach an unwired
        // button.
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new RecognitionClickRouter(dialog, 5));
        dialog.findViewById(R.id.submit_btn).setOnClickListener(new FlagCommentClickListener(dialog, mContext, strFromId,
                listener, feedComment, feedId, commentsEditText, radioGroup));


        ((AppCompatButton) dialog.findViewById(R.id.submit_btn)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mContext));
        ((AppCompatButton) dialog.findViewById(R.id.cancel_btn)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mContext));
        MAThemeUtil.INSTANCE.setRadioColor((RadioButton) dialog.findViewById(R.id.inappropriate));
        MAThemeUtil.INSTANCE.setRadioColor((RadioButton) dialog.findViewById(R.id.againstPolicy));

        Utility.setEmojiFilter(commentsEditText);
        commentsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    KUtility.INSTANCE.showKeyboard(commentsEditText);
                }

            }
        });

        commentsEditText.getBackground().setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(mContext, R.color.theme_color), PorterDuff.Mode.SRC_IN));

        // Turning off horizontal scrolling with no line limit lets a long note wrap onto new lines
        // instead of scrolling sideways.
        commentsEditText.setHorizontallyScrolling(false);
        commentsEditText.setMaxLines(Integer.MAX_VALUE);
        commentsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Done closes the dialog and consumes the action. Any other editor action returns
                // false, so the default handling runs.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    if (dialog != null)
                        dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        commentsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the characters left out of 250, e.g. 40 typed shows 210. It is
                // recomputed on every text change.
                countText.setText(String.format(mContext.getString(R.string.str_char_left), String.valueOf(250 - s.length())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();
    }

    /**
     * Flag dialog for a feed. Submit, or Done on the keyboard, dismisses it, shows a progress
     * dialog tied to strFromId and sends the flag request with the note. The reason code is IC
     * when the inappropriate radio is checked, and ACP otherwise, including when nothing is
     * checked. mContext must be a BaseActivity.
     */
    public static void handleFlagThisFeed(final Context mContext, final String strFromId, final String feedId, final ICacheModifiedListener listener,
                                          final String tag) {
        final AppCompatDialog dialog = new AppCompatDialog(mContext, R.style.AppCompatAlertDialogStyle);
        MAThemeUtil.INSTANCE.setDialogTitleColor(dialog, mContext.getString(R.string.str_flag_content));
        dialog.setContentView(R.layout.flag_this_feed_layout);

        final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        final AppCompatEditText commentsEditText = dialog.findViewById(R.id.ed_comment);
        final TextView countText = dialog.findViewById(R.id.count_text_view);

        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                // The cast to BaseActivity throws ClassCastException for any other context, so
                // callers must pass an activity of that type.
                ProgressDialogHandler.show((BaseActivity) mContext, mContext.getString(R.string.processing_str), true,
                        false, strFromId);
                // The reason is read when submit is tapped, so whatever radio is checked at that
                // moment decides the code.
                RequestUtility.sendFeedFlagRequest(feedId, listener, commentsEditText.getText().toString(),
                        (radioGroup.getCheckedRadioButtonId() == R.id.inappropriate) ? "IC" : "ACP");
            }
        });

        ((AppCompatButton) dialog.findViewById(R.id.submit_btn)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mContext));
        ((AppCompatButton) dialog.findViewById(R.id.cancel_btn)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(mContext));
        MAThemeUtil.INSTANCE.setRadioColor((RadioButton) dialog.findViewById(R.id.inappropriate));
        MAThemeUtil.INSTANCE.setRadioColor((RadioButton) dialog.findViewById(R.id.againstPolicy));

        Utility.setEmojiFilter(commentsEditText);
        commentsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    KUtility.INSTANCE.showKeyboard(commentsEditText);
                }

            }
        });
        commentsEditText.getBackground().setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(mContext, R.color.theme_color), PorterDuff.Mode.SRC_IN));


        commentsEditText.setHorizontallyScrolling(false);
        commentsEditText.setMaxLines(Integer.MAX_VALUE);
        commentsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard Done path sends the same request as the submit button and consumes
                // the action.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    if (dialog != null)
                        dialog.dismiss();

                    ProgressDialogHandler.show((BaseActivity) mContext, mContext.getString(R.string.processing_str), true,
                            false, strFromId);
                    RequestUtility.sendFeedFlagRequest(feedId, listener, commentsEditText.getText().toString(),
                            (radioGroup.getCheckedRadioButtonId() == R.id.inappropriate) ? "IC" : "ACP");
                    return true;
                }
                return false;
            }
        });

        commentsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countText.setText(String.format(mContext.getString(R.string.str_char_left), String.valueOf(250 - s.length())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();
    }

    /**
     * Rename dialog for a cached document or folder. The field shows the name up to its last dot.
     * For files the extension is added back on submit, while folders send the bare text. Empty
     * input shows a toast, an unchanged name just closes, and a name rejected by FileUtility shows
     * a toast. A valid name shows progress and sends the matching rename request.
     */
    public static void handleRenameDocument(final Context mContext, final String strFromId, final String docId, final ICacheModifiedListener listener,
                                            final String tag) {

        // docId must be present in DocsCache.masterDocsList, since selectedDocument is
        // dereferenced below without a null check.
        final AdvancedDocument selectedDocument = DocsCache.masterDocsList.get(docId);

        final AppCompatDialog dialog = new AppCompatDialog(mContext, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle(mContext.getString(R.string.str_rename) + " " + mContext.getString(selectedDocument.isFolder ? R.string.folder : R.string.file));
        dialog.setContentView(R.layout.flag_this_feed_layout);

        dialog.findViewById(R.id.radio_group).setVisibility(View.GONE);
        final AppCompatEditText text = dialog.findViewById(R.id.ed_comment);
        Utility.setEmojiFilter(text);
        dialog.findViewById(R.id.count_text_view).setVisibility(View.GONE);

        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        ((AppCompatButton) dialog.findViewById(R.id.submit_btn)).setText(R.string.str_rename);
        dialog.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String edittextData = text.getText().toString().trim();
                // the name's own extension, with its dot, as the field leaves it out below
                String extension = selectedDocument.name.lastIndexOf(".") == -1 ? "" : selectedDocument.name.substring(selectedDocument.name.lastIndexOf("."));

                if (edittextData.length() == 0) {
                    MAToast.makeText(mContext, mContext.getString(selectedDocument.isFolder ? R.string.str_enter_folder_name : R.string.str_enter_fileName), Toast.LENGTH_SHORT);
                    return;
                }

                // The comparison uses the restored extension and ignores case. For "Report.pdf",
                // typing "report" counts as unchanged and closes without a request.
                if (selectedDocument.name.equalsIgnoreCase(edittextData + extension)) {
                    dialog.dismiss();
                    return;
                }

                if (FileUtility.isFilenameValid(edittextData)) {
                    Utility.hideKeyboard((Activity) mContext);

                    if (dialog != null)
                        dialog.dismiss();

                    ProgressDialogHandler.show((BaseActivity) mContext, mContext.getString(R.string.processing_str), true,
                            false, strFromId);
                    // Folders are renamed to the typed text alone; files get their original
                    // extension back, e.g. "Budget" plus ".xlsx".
                    if (selectedDocument.isFolder)
                        RequestUtility.sendRenameFolderRequest(listener, selectedDocument.id, edittextData);
                    else
                        RequestUtility.sendRenameFileRequest(listener, selectedDocument.id, edittextData + extension);

                } else {
                    MAToast.makeText(mContext, mContext.getString(selectedDocument.isFolder ? R.string.str_valid_folder_name : R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
                }

            }
        });

        Utility.setEmojiFilter(text);

        // Prefills everything before the last dot, or the whole name when there is none, so
        // "a.b.txt" shows "a.b". The cursor is placed at the end.
        String fileNameWithOutExtension = selectedDocument.name.substring(0, selectedDocument.name.lastIndexOf(".") == -1 ? selectedDocument.name.length() : selectedDocument.name.lastIndexOf("."));
        text.setText(fileNameWithOutExtension);
        text.setSelection(fileNameWithOutExtension.length());
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    KUtility.INSTANCE.showKeyboard(text);
                }
            }
        });
        // Horizontal scrolling keeps a long file name on one line while it is edited.
        text.setHorizontallyScrolling(true);
        text.setMaxLines(Integer.MAX_VALUE);
        text.setHint("");
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard Done path runs the same checks as the submit button. It returns
                // true only when a rename request is sent, so failed checks leave the action to
                // default handling.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    String edittextData = text.getText().toString().trim();
                    String extension = FileUtility.getExtentionOfFile(selectedDocument.name);

                    if (edittextData.length() == 0) {
                        MAToast.makeText(mContext, mContext.getString(R.string.str_enter_fileName), Toast.LENGTH_SHORT);
                        return false;
                    }

                    if (selectedDocument.name.equalsIgnoreCase(edittextData + extension)) {
                        dialog.dismiss();
                        return false;
                    }


                    if (FileUtility.isFilenameValid(edittextData)) {
                        Utility.hideKeyboard((Activity) mContext);

                        if (dialog != null)
                            dialog.dismiss();

                        ProgressDialogHandler.show((BaseActivity) mContext, mContext.getString(R.string.processing_str), true,
                                false, strFromId);
                        if (selectedDocument.isFolder)
                            RequestUtility.sendRenameFolderRequest(listener, selectedDocument.id, edittextData);
                        else
                            RequestUtility.sendRenameFileRequest(listener, selectedDocument.id, edittextData + extension);
                        return true;
                    } else {
                        MAToast.makeText(mContext, mContext.getString(R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
                    }
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Rename dialog for a wiki post, prefilled with post.name. Empty input shows a toast, and an
     * unchanged name (ignoring case) just closes. Any other name closes the dialog, shows progress
     * and sends the rename with the post's id; no further validation is applied to the name.
     */
    public static void handleRenamePost(final Context mContext, final String strFromId, final Post post, final ICacheModifiedListener listener) {

        final AppCompatDialog dialog = new AppCompatDialog(mContext, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle(mContext.getString(R.string.str_rename) + " " + mContext.getString(R.string.str_wiki));
        dialog.setContentView(R.layout.flag_this_feed_layout);

        dialog.findViewById(R.id.radio_group).setVisibility(View.GONE);
        final AppCompatEditText text = dialog.findViewById(R.id.ed_comment);
        Utility.setEmojiFilter(text);
        dialog.findViewById(R.id.count_text_view).setVisibility(View.GONE);

        dialog.setCanceledOnTouchOutside(true);

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        ((AppCompatButton) dialog.findViewById(R.id.submit_btn)).setText(R.string.str_rename);
        dialog.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String edittextData = text.getText().toString().trim();

                if (edittextData.length() == 0) {
                    MAToast.makeText(mContext, mContext.getString(R.string.str_enter_wikiName), Toast.LENGTH_SHORT);
                    return;
                }

                // post.name must be non-null here and for the prefill below.
                if (post.name.equalsIgnoreCase(edittextData)) {
                    dialog.dismiss();
                    return;
                }

                if (dialog != null)
                    dialog.dismiss();

                ProgressDialogHandler.show((BaseActivity) mContext, mContext.getString(R.string.processing_str), true,
                        false, strFromId);
                RequestUtility.sendRenamePost(listener, ((MModel) post).id, edittextData, mContext, "", "");

            }
        });

        Utility.setEmojiFilter(text);

        String fileNameWithOutExtension = post.name;
        text.setText(fileNameWithOutExtension);
        text.setSelection(fileNameWithOutExtension.length());
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    KUtility.INSTANCE.showKeyboard(text);
                }
            }
        });
        text.setHorizontallyScrolling(true);
        text.setMaxLines(Integer.MAX_VALUE);
        text.setHint("");
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    String edittextData = text.getText().toString().trim();

                    if (edittextData.length() == 0) {
                        MAToast.makeText(mContext, mContext.getString(R.string.str_enter_wikiName), Toast.LENGTH_SHORT);
                        return false;
                    }

                    if (post.name.equalsIgnoreCase(edittextData)) {
                        dialog.dismiss();
                        return false;
                    }

                    if (dialog != null)
                        dialog.dismiss();

                    ProgressDialogHandler.show((BaseActivity) mContext, mContext.getString(R.string.processing_str), true,
                            false, strFromId);
                    RequestUtility.sendRenamePost(listener, ((MModel) post).id, edittextData, mContext, "", "");
                    return true;
                }
                return false;
            }
        });

        // Asking for a visible soft input before show, and focusing the field after show, brings
        // the keyboard up together with the dialog.
        final Window mWindow = dialog.getWindow();
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        text.requestFocus();
    }

    /**
     * True only while the activity is neither finishing nor destroyed. showAlertDialog and
     * showLogOutDialog check this first, because showing a dialog on a dead activity fails with a
     * bad window token.
     */
    public static boolean isActivityAlive(Activity mActivity) {
		return !mActivity.isFinishing() && !mActivity.isDestroyed();
	}

	/**
	 * @param Inuri
	 * @param packageManager
	 * @return whether or not Gmail Client exists.
	 */
	public static boolean isGmailClientExists(Intent Inuri,
			PackageManager packageManager) {
		// Stays false unless a matching activity is found.
		boolean isGMailClientExists = false;
		List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(
				Inuri, 0);
		for (ResolveInfo resInfo : resInfoList) {
			String packageName = resInfo.activityInfo.packageName;

			// The first resolving activity whose package ends in ".gm", or whose class name
			// contains "gmail", is taken.
			if (packageName.endsWith(".gm")
					|| resInfo.activityInfo.name.toLowerCase().contains(
							"gmail")) {
				isGMailClientExists = true;
				// Inuri is changed in place into an explicit intent, so starting it afterwards
				// opens that activity directly without a chooser.
				Inuri.setClassName(resInfo.activityInfo.packageName,
						resInfo.activityInfo.name);
				break;
			}
		}

		return isGMailClientExists;

	}
	
	/**
	 * Parses the HTML and replaces every URLSpan with a CustomURLSpan that has the same URL and
	 * range and the given color.
	 */
	public static Spannable makeCustomUrlSpans(String textContent,int color) {

        Spannable spannedTxt = Spannable.Factory.getInstance().newSpannable(KUtility.INSTANCE.fromHtml(textContent));
        
        // getSpans returns an array copied before the loop, so removing and adding spans inside it
        // does not disturb the iteration.
        for (URLSpan span: spannedTxt.getSpans(0, spannedTxt.length(), URLSpan.class)) {
            int start = spannedTxt.getSpanStart(span);
            int end = spannedTxt.getSpanEnd(span);
            spannedTxt.removeSpan(span);
            spannedTxt.setSpan(new CustomURLSpan(span.getURL(),color), start, end, 0);
        }
        return spannedTxt;
	}


    /**
     * Opens url in a Custom Tab with the dark theme toolbar color and slide animations. Its action
     * button re-opens the URL through an ACTION_VIEW PendingIntent, and a Get link menu item
     * broadcasts to CustomTabsBroadcastReceiver. If building or launching the tab throws,
     * openWebView shows the page in BaseWebView instead.
     */
    public static void openCustomTab(BaseActivity mActivity, String url) {

        final Uri uri = Uri.parse(url);

        // Both flags are set before launching, so they are already set by the time the custom tab
        // opens.
        Cache.isCustomTabOpen = true;
        mActivity.isActivityPerformed = true;

        Intent inte =  new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PendingIntent viewPendingIntent = PendingIntent.getActivity(mActivity, 0, inte, KUtility.INSTANCE.getPendingIntentFlag());

        final String actionLabel = mActivity.getString(R.string.str_get_link);
        Intent shareInte = new Intent(mActivity, CustomTabsBroadcastReceiver.class);
        PendingIntent getLinkPendingIntent = PendingIntent.getBroadcast(mActivity, 0, shareInte, KUtility.INSTANCE.getPendingIntentFlag());

        final Bitmap icon = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_web_white);

        CustomTabColorSchemeParams tabsColor = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(ContextCompat.getColor(mActivity, R.color.theme_color_dark))
                .setSecondaryToolbarColor(ContextCompat.getColor(mActivity, R.color.theme_color_dark)).build();

        try {
            CustomTabsIntent mIntent = new CustomTabsIntent.Builder().setShowTitle(true)
                    .setStartAnimations(mActivity, R.anim.slide_in_from_bottom, R.anim.slide_out_to_top)
                    .setExitAnimations(mActivity, R.anim.slide_in_from_top, R.anim.slide_out_to_bottom)
                    .setActionButton(icon, "description", viewPendingIntent, false)
                    .addMenuItem(actionLabel, getLinkPendingIntent)
                    .setDefaultColorSchemeParams(tabsColor).build();

            mIntent.launchUrl(mActivity, uri);
        } catch (Exception e) {
            // openWebView clears Cache.isCustomTabOpen again on the BaseWebView path.
            openWebView(url, mActivity);
        }
    }
	
	
	/**
	 * Opens the story sharing screen for the given feed.
	 */
	public static void openShowMyStory(BaseActivity base, Feed feed)
	{
		Intent intent = new Intent(base,ShareStoriesActivity.class);
		// The story screen receives the feed's pollLable1 as its name and the feed id.
		// isActivityPerformed is set before startActivity.
		intent.putExtra("name", feed.pollLable1);
		intent.putExtra("feedId", feed.id);
		base.isActivityPerformed = true;
		base.startActivity(intent);
	}

    /**
     * Opens a tracker in TrackerDetailsWebView. The original URL, the mobile URL, the tracker id
     * and the entry id are all passed as extras, and each may be empty.
     */
    public static void openTrackerView(String mURL, BaseActivity mActivity) {
        String trackerId = "";
        String mobileUrl = "";
        String trackerEntryId = "";

        // A data-entry URL is switched to its /mobile/ path, and its entry id is decoded from the
        // last path segment.
        if (mURL.contains("/user/v2/tracker/data")) {
            mobileUrl = mURL.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data");
            trackerEntryId = getTrackerEntryIdfromUrl(mURL);
        }

        HashMap<String, String> map = Utility.getParameterFromURL(mURL);
        if (map.containsKey("id"))
            trackerId = map.get("id");

        if (mobileUrl.isEmpty() && !trackerId.isEmpty()) {
            mobileUrl = "https://" + Engage.domain + "." + Engage.url + "/mlink/tracker/" + Base64.encodeToString(trackerId.getBytes(), Base64.NO_PADDING);
        }

        Intent mIntent = new Intent(mActivity, TrackerDetailsWebView.class);
        mIntent.putExtra("url", mobileUrl);
        mIntent.putExtra("original_url", mURL);
        mIntent.putExtra("trackerId", trackerId);
        mIntent.putExtra("trackerEntryId", trackerEntryId);
        mActivity.isActivityPerformed = true;
        mActivity.startActivity(mIntent);

    }

    /**
     * URLs containing /moodle and _felix_session_id are opened by an external app through
     * ACTION_VIEW. If that throws, for instance when no app handles it, and for every other URL,
     * BaseWebView opens the URL with its header bar shown and fromFallBack set.
     */
    public static void openWebView(String url, BaseActivity mActitivy) {

        Intent intent;
        // The external path returns before the flag reset below, so Cache.isCustomTabOpen is
        // cleared only when BaseWebView is started.
        if (url.contains("/moodle") && url.contains("_felix_session_id")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
                mActitivy.isActivityPerformed = true;
                mActitivy.startActivity(intent);
                return;
            } catch (Exception e) {
                intent = new Intent(mActitivy, BaseWebView.class);
            }
        } else {
            intent = new Intent(mActitivy, BaseWebView.class);
        }
        intent.putExtra("url", url);
        intent.putExtra("headertitle", "");
        intent.putExtra("showHeaderBar", true);
        intent.putExtra("fromFallBack", true);
        mActitivy.isActivityPerformed = true;
        mActitivy.startActivity(intent);
        // Cleared after launching so that a fallback from openCustomTab does not leave the
        // custom-tab flag set.
        Cache.isCustomTabOpen = false;
    }

    /**
     * Drops the query string: "a/b?x=1" becomes "a/b", and a URL without "?" is returned
     * unchanged.
     */
    public static String parseAdditionalInfoUrl(String strURL) {
        if (strURL.contains("?"))
            strURL = strURL.substring(0, strURL.indexOf("?"));
        return strURL;
    }

    /**
     * Turns line breaks into spaces so the message fits a single header line, then wraps it in the
     * feed text color. Example: "Hi\nthere<br>all" becomes "Hi there all".
     */
    public static String processFeedHeaderMessage(String value) {

        // An empty message is returned without the font wrapper; a null one throws.
        if (value.isEmpty()) return value;

        if (value.contains("\n")) {
            value = value.replaceAll("\n", " ");
        }

        if (value.contains("<br>")) {
            value = value.replaceAll("<br>", " ");
        }

        if (value.contains("</br>")) {
            value = value.replaceAll("</br>", " ");
        }

        String str = "";
        str += "<font color='" + Constants.COLOR_FEED_TEXT + "'>";
        str += value;
        str += "</font>";

        return str;
    }

    /**
     * Replaces every @mention token with the mentioned name without the leading @.
     *
     * @param msgText
     */
    public static String processMentionString(String msgText) {
        // Example: "Hi @john.doe!" becomes "Hi john.doe!". The name stops at the first character
        // that is not a letter, digit, underscore, dot or hyphen.
        if (msgText != null && !msgText.isEmpty()) {
            StringBuffer result = new StringBuffer();
            // The character class excludes $ and backslash, so group(1) can go straight into
            // appendReplacement without quoting.
            Pattern mentionPattern = Pattern.compile("@([A-Za-z0-9_.-]+)");
            Matcher matcher = mentionPattern.matcher(msgText);
            while (matcher.find()) {
                matcher.appendReplacement(result, matcher.group(1));
            }
            matcher.appendTail(result);

            msgText = result.toString();
        }
        return msgText;
    }

    /**
     * Registers a mention the first time its tag is seen, then adds the referenced colleague or
     * team to its recent-access queue. Example: teamId "55:team" stores id 55 as a team.
     */
    public static void processMentionTags(String fullName, String mentionTag, String teamId) {
        // Skipped when the map is null or already holds the tag, so repeated mentions add nothing
        // more to the recent queues.
        if (Cache.userMentionTags != null && !Cache.userMentionTags.containsKey(mentionTag)) {
            // an id of the form "id:..." refers to a team
            boolean person = true;
            if (teamId.contains(":")) {
                String[] teamArray = teamId.split(":");
                teamId = teamArray[0];
                person = false;
            }

            addMentionToTable(mentionTag, fullName, teamId, person);
            MModel modal = null;
            FixedSizeQueue runnable1 = null;
            // The current user is stored in the mention table but not added to recents. A
            // colleague or team missing from the caches also stops before the queue.
            if (person) {
                if (teamId.equals(Engage.felixId))
                    return;
                modal = MAColleaguesCache.getColleague(teamId);
                if (modal == null)
                    return;

                runnable1 = RecentCache.INSTANCE.getRecentlyAccessedPeople();

            } else {
                modal = MATeamsCache.getProject(teamId);
                if (modal == null)
                    return;

                runnable1 = RecentCache.INSTANCE.getRecentlyAccessedTeam();
            }

            runnable1.add(modal);

        }
    }

    /**
     * Divides by density and adds 0.5 before the int cast, which rounds to nearest. Example: 46 px
     * at density 3 gives 15.33 + 0.5, so 15; 47 px gives 16.17, so 16.
     */
    public static int pxToDp(Context mContext, int px) {
        return (int) (px / mContext.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Same span swap as makeCustomUrlSpans, replacing each URLSpan with URLSpanNoUnderline so
     * links keep their target but lose the underline.
     */
    public static Spannable removeUnderlines(String textContent) {
        Spannable spannedTxt = Spannable.Factory.getInstance().newSpannable(KUtility.INSTANCE.fromHtml(textContent));
        for (URLSpan span: spannedTxt.getSpans(0, spannedTxt.length(), URLSpan.class)) {
            int start = spannedTxt.getSpanStart(span);
            int end = spannedTxt.getSpanEnd(span);
            spannedTxt.removeSpan(span);
            spannedTxt.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        return spannedTxt;
    }

    public static Uri resourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID)
                + '/' + context.getResources().getResourceTypeName(resID) +
                '/' + context.getResources().getResourceEntryName(resID));
    }

    /**
     * Animates scaleX and scaleY together back to 1 over 200 ms, starting from whatever scale the
     * view currently has, which reverses scaleUp.
     */
    public static void scaleDown(View view) {

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1f);
        scaleDownX.setDuration(200);
        scaleDownY.setDuration(200);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);

        scaleDown.start();
    }

    /**
     * Grows the view to 1.5 times its size on both axes over 200 ms. The variables keep the
     * scaleDown names but animate upward.
     */
    public static void scaleUp(View view) {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1.5f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1.5f);
        scaleDownX.setDuration(200);
        scaleDownY.setDuration(200);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);

        scaleDown.start();
    }

    /**
     * Sets the bubble layout code for a message with a file; a message without a file is left
     * unchanged. Image and video are matched by MIME prefix and audio anywhere in the content
     * type, so "audio/mp4" is audio while "video/mp4" is video.
     */
    public static void setAttachmentBubbleType(EngageMMessage msg) {
        if (msg.mfile != null) {
            // When myUser is null, or the sender is someone else, the received codes apply. An
            // unacknowledged message gets 8 unless haveIAcked is set or messageAckType is 0 or 1.
            if (Engage.myUser == null || !TextUtils.equals(msg.sender, Engage.felixId)) {
                // Received codes: image 10, video 17, audio 15, other 13. Each falls back to 8
                // under the acknowledgment rule above.
                if (msg.mfile.contentType.startsWith("image")) {
                    if (msg.haveIAcked || msg.messageAckType == 0 || msg.messageAckType == 1) {
                        msg.bubbleUIFileType = 10;
                    } else {
                        msg.bubbleUIFileType = 8;
                        return;
                    }
                } else if (msg.mfile.contentType.startsWith("video")) {
                    if (msg.haveIAcked || msg.messageAckType == 0 || msg.messageAckType == 1) {
                        msg.bubbleUIFileType = 17;
                    } else {
                        msg.bubbleUIFileType = 8;
                        return;
                    }
                } else if (msg.mfile.contentType.contains("audio")) {
                    if (msg.haveIAcked || msg.messageAckType == 0 || msg.messageAckType == 1) {
                        msg.bubbleUIFileType = 15;
                    } else {
                        msg.bubbleUIFileType = 8;
                        return;
                    }
                } else {
                    if (msg.haveIAcked || msg.messageAckType == 0 || msg.messageAckType == 1) {
                        msg.bubbleUIFileType = 13;
                    } else {
                        msg.bubbleUIFileType = 8;
                        return;
                    }
                }
            } else {
                // Messages sent by the current user: image 9, video 18, audio 16, other 14. No
                // acknowledgment check applies here.
                if (msg.mfile.contentType.startsWith("image")) {
                    msg.bubbleUIFileType = 9;
                } else if (msg.mfile.contentType.startsWith("video")) {
                    msg.bubbleUIFileType = 18;
                } else if (msg.mfile.contentType.contains("audio")) {
                    msg.bubbleUIFileType = 16;
                } else {
                    msg.bubbleUIFileType = 14;
                }
            }
        }
    }

    /**
     * Paints each non-null view with mt_base for app types 0, 1, 2, 3 and 5. Other types, a null
     * array or a null context leave the views as they are.
     */
    public static void setBackgroundColor(Context mContext, View[] views) {
        int appType = EngageApp.getAppType();
        if (appType == 0 || appType == 1 || appType == 2 || appType == 3 || appType == 5) {
            if (views != null)
                for (View view : views) {
                    if (view != null && mContext != null)
                        view.setBackgroundColor(mContext.getResources().getColor(R.color.mt_base));
                }

        }
    }

    /**
     * The GIF list activity in the weak reference is used as the context to resolve color_code, so
     * it must still be alive.
     */
    public static void setColorFilter(Drawable drawable, int color_code, WeakReference<GifListActivity> tenorGifResult) {
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(tenorGifResult.get(), color_code), PorterDuff.Mode.SRC_IN));
    }

    /**
     * Both images get the same theme_selector tint, so the pressed and normal states differ only
     * by drawable.
     */
    public static void setImageResourceSelector(ImageView iv, int pressed, int normal, Context ctx) {
        Drawable pressedriodWrapper = ctx.getResources().getDrawable(pressed);
        Drawable normaloldWrapper = ctx.getResources().getDrawable(normal);
        pressedriodWrapper.setColorFilter(new PorterDuffColorFilter(ctx.getResources().getColor(R.color.theme_selector), PorterDuff.Mode.SRC_IN));
        normaloldWrapper.setColorFilter(new PorterDuffColorFilter(ctx.getResources().getColor(R.color.theme_selector), PorterDuff.Mode.SRC_IN));

        StateListDrawable drawable = new StateListDrawable();
        // Leaving the pressed state fades out over 200 ms. The empty state set is added last
        // because it matches every state.
        drawable.setExitFadeDuration(200);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedriodWrapper);
        drawable.addState(new int[]{}, normaloldWrapper);
        iv.setImageDrawable(drawable);
    }

    /**
     * Sizes an EmptyRecyclerView to its content, showing at most three rows. It returns at once
     * when there is no adapter. Otherwise the work is posted so it runs after the current layout,
     * once view holders exist. Width is fixed to the measured width, or to MATCH_PARENT while that
     * is still 0.
     */
    public static void setListViewHeightBasedOnChildren(final EmptyRecyclerView recyclerView) {
        if (recyclerView.getAdapter() == null) {
            return;
        }

        // The adapter is checked again inside the Runnable because it may have been removed before
        // the post runs.
        recyclerView.post(new Runnable() {

            @Override
            public void run() {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter == null) return;

                int totalHeight = 0;

                int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(
                        recyclerView.getHeight(),
                        View.MeasureSpec.AT_MOST
                );

                // The first row's top plus bottom margin is used as the spacing added for each
                // row.
                int dividersHeight = 0;

                // When the first row has no holder yet, the spacing stays 0.
                if (adapter.getItemCount() >= 1) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
                    if (holder != null) {
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

                        int marginVertical = layoutParams.bottomMargin + layoutParams.topMargin;
                        dividersHeight = marginVertical;
                    }
                }

                // Fewer than three items: every laid-out row is measured, and rows without a
                // holder add nothing.
                if (adapter.getItemCount() < 3) {

                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (recyclerView.findViewHolderForAdapterPosition(i) != null) {
                            View view = recyclerView.findViewHolderForAdapterPosition(i).itemView;
                            view.measure(measureSpecHeight, 0);

                            int viewHeight = view.getMeasuredHeight();

                            totalHeight += viewHeight;
                        }
                    }

                    if (totalHeight != 0) {
                        // Example: two rows of 100 px with 8 px of margins give 200 + 2 × 8 = 216
                        // px.
                        recyclerView.getLayoutParams().height = totalHeight + (recyclerView.getChildCount() * dividersHeight);
                    } else {
                        // When no row could be measured yet, a fixed 240 px height is used.
                        recyclerView.getLayoutParams().height = 240;
                    }

                } else {

                    // Three or more items: only the first three rows count, so the list shows
                    // about three rows and scrolls the rest.
                    for (int i = 0; i < 3; i++) {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);

                        if (holder != null) {
                            View view = holder.itemView;
                            view.measure(measureSpecHeight, 0);

                            int viewHeight = view.getMeasuredHeight();

                            totalHeight += viewHeight;
                        }

                    }

                    if (totalHeight != 0) {
                        // Example: three rows of 100 px with 8 px margins give 300 + 24 = 324 px.
                        recyclerView.getLayoutParams().height = totalHeight + (dividersHeight * 3);
                    } else {
                        recyclerView.getLayoutParams().height = 240;
                    }


                }


                // Before the first measure the width is 0, so MATCH_PARENT is used instead of a
                // zero width.
                if (recyclerView.getMeasuredWidth() != 0)
                    recyclerView.getLayoutParams().width = recyclerView.getMeasuredWidth();
                else
                    recyclerView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;

                recyclerView.requestLayout();

                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Sets the bubble code for a message without a file. Type 1 gives 4 for subType 17 and 5
     * otherwise. Other types leave bubbleUIFileType unchanged.
     */
    public static void setNormalMessageBubbleType(EngageMMessage msg) {
        if (msg.type == 1) {
            if (msg.subType == 17) {
                msg.bubbleUIFileType = 4;
            } else {
                msg.bubbleUIFileType = 5;
            }
        } else if (msg.type == 0) {
            // The sender is compared with the id from Utility.getFelixID. Own type-0 messages give
            // 12 for subType 20, 21 for subType 21 and 7 otherwise.
            if (TextUtils.equals(msg.sender, Utility.getFelixID(PushService.getPushService()))) {
                if (msg.subType == 20) {
                    msg.bubbleUIFileType = 12;
                } else if (msg.subType == 21) {
                    msg.bubbleUIFileType = 21;
                } else {
                    msg.bubbleUIFileType = 7;
                }
            } else {
                // Received type-0 messages give 8 while unacknowledged (haveIAcked false and
                // messageAckType neither 0 nor 1), and otherwise 11, 20 or 6 by subType.
                if (!msg.haveIAcked && (msg.messageAckType != 0 && msg.messageAckType != 1)) {
                    msg.bubbleUIFileType = 8;
                } else {

                    if (msg.subType == 20) {
                        msg.bubbleUIFileType = 11;
                    } else if (msg.subType == 21) {
                        msg.bubbleUIFileType = 20;
                    } else {
                        msg.bubbleUIFileType = 6;
                    }
                }
            }
        }
    }

    /**
     * Gives rv a vertical LinearLayoutManager, with the activity's emptyViewId view as its empty
     * view. A divider is added except on the screens listed below. When a SwipeRefreshLayout is
     * given, pull-to-refresh is allowed only while the list is at its top. A null activity or rv
     * does nothing.
     */
    public static void setRecyclerDecoration(final EmptyRecyclerView rv, int emptyViewId, final Activity activity, SwipeRefreshLayout swipeRefreshLayout) {

        if (activity != null && rv != null) {

            final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv.setLayoutManager(layoutManager);

            // findViewById runs on the activity, so the empty view must belong to the activity's
            // own layout.
            rv.setEmptyView(activity.findViewById(emptyViewId));
            SimpleDividerItemDecoration decore;

            if(activity instanceof ColleagueProfileView ||
                    activity instanceof BaseFeedListActivity ||
                    activity instanceof ProjectWallScreen ||
                    activity instanceof PostCommentListView ||
                    activity instanceof DocumentCommentListView ||
                    activity instanceof AssociateLocationView ||
                    activity instanceof PostListView ||
                    activity instanceof CompanyInfoActivity ||
                    activity instanceof LMSActivity ||
                    activity instanceof CourseDetailsActivity ||
                    activity instanceof TrackersListView ||
                    activity instanceof MAChatListView ||
                    activity instanceof WikiListView ||
                    activity instanceof QuestionsActivity ||
                    activity instanceof RecognitionListView ||
                    activity instanceof GreetingActivity ||
                    activity instanceof DocsListView ||
                    activity instanceof DocsBaseActivity){
                // these screens get no divider
            }
            else if(activity instanceof DirectMessagesListView)
            {
                // Direct messages get the same SimpleDividerItemDecoration as the default branch.
                decore = new SimpleDividerItemDecoration(activity);
                rv.addItemDecoration(decore);
            }

            else{
                decore = new SimpleDividerItemDecoration(activity);
                rv.addItemDecoration(decore);
            }

            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(true);

                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Refresh is re-enabled 500 ms later when the scroll goes up or stands
                        // still with the first item fully visible, or when the list is empty. Any
                        // other scroll disables refresh on the next frame.
                        if ((dy <= 0
                                && layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                                || rv.getChildCount() == 0) {
                            swipeRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setEnabled(true);
                                }
                            }, 500);

                        } else {
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setEnabled(false);
                                }
                            });
                        }
                    }
                });
            }
        }

    }

    /**
     * Sets the pull_to_refresh spinner color on a light gray disc and enables the layout. A null
     * layout or context leaves it unchanged.
     */
    public static void setSwipeRefreshLayoutColor(SwipeRefreshLayout refreshLayout, Context callback) {
        if (refreshLayout != null && callback != null) {
            refreshLayout.setColorSchemeResources(R.color.pull_to_refresh);
            refreshLayout.setProgressBackgroundColorSchemeColor(callback.getResources().getColor(
                    R.color.gray_holo_light));
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * Same as setSwipeRefreshLayoutColor, but the spinner uses theme_color.
     */
    public static void setSwipeRefreshLayoutColorForOfficechat(SwipeRefreshLayout refreshLayout, Context callback) {
        if (refreshLayout != null && callback != null) {
            refreshLayout.setColorSchemeResources(R.color.theme_color);
            refreshLayout.setProgressBackgroundColorSchemeColor(callback.getResources().getColor(R.color.gray_holo_light));
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * Tints the left, top, right and bottom compound drawables with the color resource; missing
     * slots are skipped.
     */
    public static void setTextViewDrawableColor(TextView textView, int color, Context context) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    // Tints drawable with colour ("#rrggbb") and shows it at the start of the text, or at its end.
    public static void setThemeColourToTextDrawable(Context context, String colour, Drawable drawable, TextView textView, boolean atStart) {
        if (drawable != null) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a
            // value without the leading #.
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_IN));
        }
        // Uses the relative setter, so start and end follow layout direction; in a right-to-left
        // layout the start drawable sits on the right.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(atStart ? drawable : null, null, atStart ? null : drawable, null);
    }

    /**
     * Media choice dialog: gallery, take photo, record video and record audio.
     */
    public static void showAddMediaDialog(final BaseActivity mActitity, String docId) {

        final AppCompatDialog dialog = new AppCompatDialog(mActitity, R.style.customMaterialDialogNoTiitle);
        dialog.setContentView(R.layout.media_upload_dialog);

        dialog.setCanceledOnTouchOutside(true);

        // One ViewActionClickListener2, holding the dialog, activity, docId and 1, serves all four
        // options and receives whichever view was clicked.
        final ViewActionClickListener2 listener = new ViewActionClickListener2(dialog, mActitity, docId, 1);

        dialog.findViewById(R.id.choose_from_gallery).setOnClickListener(listener);

        dialog.findViewById(R.id.capture_picture).setOnClickListener(listener);

        dialog.findViewById(R.id.record_video).setOnClickListener(listener);

        dialog.findViewById(R.id.record_audio).setOnClickListener(listener);

        dialog.show();
    }

    /**
     * To-do entry dialog. The field is focused and the keyboard forced open. Add goes to
     * DispatchClickListener5 with the dialog, activity and 6, and Cancel to ViewClickListener with
     * 14. Title and button colors are applied after show().
     */
    public static void showAddTODOs(final BaseActivity activity) {
        final AppCompatDialog dialog = new AppCompatDialog(activity, R.style.AppCompatAlertDialogStyle);
        dialog.setContentView(R.layout.add_todos_layout);
        dialog.findViewById(R.id.editText).requestFocus();
        // ALWAYS_VISIBLE opens the keyboard as soon as the dialog window appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.findViewById(R.id.add).setOnClickListener(new DispatchClickListener5(dialog, activity, 6));

        dialog.findViewById(R.id.cancel).setOnClickListener(new ViewClickListener(dialog, 14));

        dialog.show();
        MAThemeUtil.INSTANCE.setDialogTitleColor(dialog, activity.getResources().getString(R.string.add_a_todo));
        ((AppCompatButton) dialog.findViewById(R.id.add)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activity));
        ((AppCompatButton) dialog.findViewById(R.id.cancel)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activity));

        dialog.findViewById(R.id.editText).getBackground().setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(activity, R.color.theme_color), PorterDuff.Mode.SRC_IN));

    }

    /**
     * Builds the reactions popup for a feed, page, post, message or comment.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static RelativePopupWindow showAddaReactionDialog(Object feed, final Activity activity, ReactionView.SelectedReactionListener listener) {
        // data is the key under which the reacted object is placed in every action map: "feed",
        // "page", "post", "message" or "comment". A listener reading a map can therefore tell the
        // object's kind from that key.
        String data = "feed";
        boolean isLied = false;
        boolean isSuperLiked = false;
        boolean isHaHa = false;
        boolean isWow = false;
        boolean isYay = false;
        boolean isSad = false;
        if(feed instanceof Feed){
            Feed mFeed = (Feed) feed;
            isLied = mFeed.isLiked;
            isSuperLiked = mFeed.isSuperliked;
            isHaHa = mFeed.isHaha;
            isWow = mFeed.isWow;
            isYay = mFeed.isYay;
            isSad = mFeed.isSad;
            data = "feed";
        }else if(feed instanceof CompanyInfoModel) {
            CompanyInfoModel mFeed = (CompanyInfoModel) feed;
            isLied = mFeed.isLiked;
            isSuperLiked = mFeed.isSuperliked;
            isHaHa = mFeed.isHaha;
            isWow = mFeed.isWow;
            isYay = mFeed.isYay;
            isSad = mFeed.isSad;
            data = "page";
        }else if(feed instanceof PostPageBaseModel) {
            PostPageBaseModel mFeed = (PostPageBaseModel) feed;
            isLied = mFeed.isLiked;
            isSuperLiked = mFeed.isSuperliked;
            isHaHa = mFeed.isHaha;
            isWow = mFeed.isWow;
            isYay = mFeed.isYay;
            isSad = mFeed.isSad;
            data = "post";
        }else if(feed instanceof EngageMMessage) {
            EngageMMessage mFeed = (EngageMMessage) feed;
            isLied = mFeed.isLiked;
            isSuperLiked = mFeed.isSuperliked;
            isHaHa = mFeed.isHaha;
            isWow = mFeed.isWow;
            isYay = mFeed.isYay;
            isSad = mFeed.isSad;
            data = "message";
        }
        else {
            // Any object not matched above is cast to Comment, and any other type throws
            // ClassCastException. A comment's like flag is read from iLiked.
            Comment mFeed = (Comment) feed;
            isLied = mFeed.iLiked;
            isSuperLiked = mFeed.isSuperliked;
            isHaHa = mFeed.isHaha;
            isWow = mFeed.isWow;
            isYay = mFeed.isYay;
            isSad = mFeed.isSad;
            data = "comment";
        }

        //Prepare Like Emoji
        int likeIcon = isLied ? R.drawable.like_high_res_off : R.drawable.like_high_res_on;
        // A reaction already chosen shows its off icon on the unselected background and carries
        // "undo". Otherwise it shows the on icon on the selected background and carries "do". The
        // same rule applies to all six reactions.
        int likeBgColor = isLied ? R.drawable.label_background_unselected : R.drawable.label_background;
        String likeAction = isLied ? "undo" : "do";
        HashMap<String,Object> likeMap = new HashMap<>();
        likeMap.put(data,feed);
        likeMap.put("type",likeAction);
        ReactionView.Emoticon like = new ReactionView.Emoticon(activity.getString(R.string.str_like),likeIcon,likeBgColor);
        like.setActionMap(likeMap);

        //PrepareSuper Like Emoji
        int superLikeIcon = isSuperLiked ? R.drawable.superlike_high_res_off : R.drawable.superlike_high_res_on;
        int superLikeBgColor = isSuperLiked ? R.drawable.label_background_unselected : R.drawable.label_background;
        String superLikeAction = isSuperLiked ? "undo" : "do";
        HashMap<String,Object> superLikeMap = new HashMap<>();
        superLikeMap.put(data,feed);
        superLikeMap.put("type",superLikeAction);
        ReactionView.Emoticon superLike = new ReactionView.Emoticon(activity.getString(R.string.super_like),superLikeIcon,superLikeBgColor);
        superLike.setActionMap(superLikeMap);

        //Prepare HaHa Emoji
        int haHaIcon = isHaHa ? R.drawable.haha_high_res_off : R.drawable.haha_high_res_on;
        int haHaBgColor = isHaHa ? R.drawable.label_background_unselected : R.drawable.label_background;
        String haHaAction = isHaHa ? "undo" : "do";
        HashMap<String,Object> haHaMap = new HashMap<>();
        haHaMap.put(data,feed);
        haHaMap.put("type",haHaAction);
        ReactionView.Emoticon haHa = new ReactionView.Emoticon(activity.getString(R.string.ha_ha),haHaIcon,haHaBgColor);
        haHa.setActionMap(haHaMap);

        //Prepare Wow Emoji
        int wowIcon = isWow ? R.drawable.wow_high_res_off : R.drawable.wow_high_res_on;
        int wowBgColor = isWow ? R.drawable.label_background_unselected : R.drawable.label_background;
        String wowAction = isWow ? "undo" : "do";
        HashMap<String,Object> wowMap = new HashMap<>();
        wowMap.put(data,feed);
        wowMap.put("type",wowAction);
        ReactionView.Emoticon wow = new ReactionView.Emoticon(activity.getString(R.string.wow),wowIcon,wowBgColor);
        wow.setActionMap(wowMap);

        //Prepare Yay Emoji
        int yayIcon = isYay ? R.drawable.yay_high_res_off : R.drawable.yay_high_res_on;
        int yayBgColor = isYay ? R.drawable.label_background_unselected : R.drawable.label_background;
        String yayAction = isYay ? "undo" : "do";
        HashMap<String,Object> yayMap = new HashMap<>();
        yayMap.put(data,feed);
        yayMap.put("type",yayAction);
        ReactionView.Emoticon yay = new ReactionView.Emoticon(activity.getString(R.string.yay),yayIcon,yayBgColor);
        yay.setActionMap(yayMap);

        //Prepare Sad Emoji
        int sadIcon = isSad ? R.drawable.sad_high_res_off : R.drawable.sad_high_res_on;
        int sadBgColor = isSad ? R.drawable.label_background_unselected : R.drawable.label_background;
        String sadAction = isSad ? "undo" : "do";
        HashMap<String,Object> sadMap = new HashMap<>();
        sadMap.put(data,feed);
        sadMap.put("type",sadAction);
        ReactionView.Emoticon sad = new ReactionView.Emoticon(activity.getString(R.string.sad),sadIcon,sadBgColor);
        sad.setActionMap(sadMap);

        // Reactions are passed in the fixed order like, super like, haha, wow, yay, sad.
        ArrayList<ReactionView.Emoticon> emoticonList = new ArrayList<>();
        emoticonList.add(like);
        emoticonList.add(superLike);
        emoticonList.add(haHa);
        emoticonList.add(wow);
        emoticonList.add(yay);
        emoticonList.add(sad);

        // Vibration is switched on for the reaction view. The popup is returned unshown so the
        // caller can anchor it.
        ReactionView view = new ReactionView(activity,emoticonList,listener);
        view.setVibration(true);
        final RelativePopupWindow popupWindow = new RelativePopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A background drawable is set together with outside-touchable, which is what lets a tap
        // outside dismiss a PopupWindow on older Android versions.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        return popupWindow;

    }

    /**
     * Builds and shows a themed OK alert with an HTML message, and returns null when the activity
     * is no longer alive. A non-empty title selects the titled style, while no title selects the
     * no-title style. OK runs DismissClickListener.
     */
    public static AlertDialog showAlertDialog(Activity mActivity, String message, String title) {
        AlertDialog alertDialog = null;
        // The dialog is created only for a live activity, so callers must handle a null return.
        if (UiUtility.isActivityAlive(mActivity)) {
            AlertDialog.Builder builder;
            if (title != null && !title.isEmpty()) {
                builder = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(title);
            } else {
                builder = new AlertDialog.Builder(mActivity, R.style.customMaterialDialogNoTiitle);
            }
            builder.setMessage(KUtility.INSTANCE.fromHtml(message));
            builder.setPositiveButton(mActivity.getString(R.string.ok), DismissClickListener.INSTANCE);
            UiUtility.showThemeAlertDialog(alertDialog = builder.create(), mActivity, title);
            // getButton returns the button only once the dialog has been shown, which
            // showThemeAlertDialog did on the previous line.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);

            // The title is found through the framework's alertTitle id name. It can be missing
            // under some themes, hence the null check.
            TextView alertTitle = (TextView) alertDialog.findViewById(mActivity.getResources().getIdentifier("alertTitle", "id", "android"));
            if (alertTitle != null) {
                alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

            TextView alertMsg = (TextView) alertDialog.findViewById(android.R.id.message);
            if (alertMsg != null) {
                alertMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }
        return alertDialog;
    }

    /**
     * Survey info popup, 40 px narrower than the screen and as tall as its content, anchored
     * through RelativePopupWindow. It is shown here and returned.
     */
    public static PopupWindow showAnonymousInfoPopup(View anchor, Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The 40 px are raw pixels, not dp, so the side margin looks smaller on dense screens.
        int width = screenWidth - 40;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.survey_info_pop_up_layout, null, false);

        RelativePopupWindow popup = new RelativePopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setTouchable(true);
        // A touch outside the popup dismisses it and is consumed; other touches go through.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    return true;
                }
                return false;
            }
        });

        RelativePopupWindow.showPopupAtLocation(context, popup, view, anchor, context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        popup.showOnAnchor(anchor, 1, 3, true);
        return popup;

    }

    /**
     * Rebuilds flowLayout with one chip per core value, in list order. With a callback, each chip
     * gets a CoreValueClickListener with a 4 dp corner radius. Chips whose id is in
     * Cache.selectedCoreValues also get the theme-colored rounded background, as long as
     * showSelection is on.
     */
    public static void showCoreValues(ArrayList<CoreValue> coreValues, FlowLayout flowLayout, boolean showSelection, boolean showCount, CoreValueCallBack coreValueCallBack) {
        // Old chips are removed first, so calling this again does not duplicate them.
        flowLayout.removeAllViews();
        for (CoreValue coreValue : coreValues) {
            FrameLayout view = (FrameLayout) LayoutInflater.from(flowLayout.getContext()).inflate(R.layout.core_value_text_view, null);
            ((TextView) view.findViewById(R.id.name)).setText(coreValue.name);
            view.findViewById(R.id.name).setSelected(true);

            int cornerRadius = UiUtility.dpToPx(flowLayout.getContext(), 4);


            // A count of "1" is hidden, so only values given more than once show a number. count
            // must be non-null when showCount is on.
            if (showCount && !coreValue.count.equalsIgnoreCase("1")) {
                view.findViewById(R.id.count).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.count)).setText(coreValue.count);
            }

            if (showSelection) {
                if (KUtility.INSTANCE.isDarkModeOn(flowLayout.getContext())) {
                    // coreValue.color must be hex digits without the "#", e.g. "FF8800". In dark
                    // mode its alpha is scaled to 70%, so 255 becomes 179.
                    int coreValueColor = Color.parseColor("#"+coreValue.color);
                    int fadedColor = UiUtility.adjustAlpha(coreValueColor,0.70f);
                    ((CardView) view.findViewById(R.id.coreValueLayout)).setCardBackgroundColor(fadedColor);
                } else {
                    ((CardView) view.findViewById(R.id.coreValueLayout)).setCardBackgroundColor(Color.parseColor("#" + coreValue.color));

                }


            }

            view.setTag(coreValue);
            // Without a callback the chips get no click listener and no selection background.
            if (coreValueCallBack != null) {
                view.setOnClickListener(new CoreValueClickListener(cornerRadius, coreValueCallBack));
                if (Cache.selectedCoreValues.contains(coreValue.id) && showSelection) {
                    view.setBackground(new RoundedColorDrawable(cornerRadius,
                            ContextCompat.getColor(flowLayout.getContext(), R.color.theme_color)));
                }
            }

            flowLayout.addView(view);
        }
    }

    /**
     * A feed is expandable only when it has at least one comment and its category is not O, V or
     * BL.
     */
    public static boolean showExpandableView(Feed mFeed) {
        if (mFeed.category != null
                && (mFeed.category.equals("O") || mFeed.category.equals("V") || mFeed.category.equals("BL"))) {
            return false;
        } else return (mFeed.comments != null && mFeed.comments.size() > 0);
    }

    /**
     * Confirmation shown after hiding a feed. OK runs listener, while Undo runs an
     * UnHideFeedClickListener with the activity, tag and feedTag.
     */
    public static void showHideFeedDialog(final BaseActivity baseActivity, DialogInterface.OnClickListener listener, String message, String feedTag, final String tag) {
        AlertDialog alertDialog = new AlertDialog.Builder(baseActivity)
                .setMessage(message)
                .setPositiveButton(baseActivity.getString(R.string.ok), listener)
                .setNegativeButton(baseActivity.getString(R.string.str_undo), new UnHideFeedClickListener(baseActivity, tag, feedTag)).create();
        // Back and outside taps cannot close it, so one of the two buttons must be chosen.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        UiUtility.showThemeAlertDialog(alertDialog, baseActivity, null);
    }

    /**
     * Sign-out confirmation. Yes cancels the dialog, marks a BaseActivity as performing an
     * activity and calls Utility.logOutPulse; No only cancels. The dialog is shown only while the
     * activity is alive.
     */
    public static void showLogOutDialog(final Activity activity) {
        final AppCompatDialog dialog = new AppCompatDialog(activity, R.style.customMaterialDialogNoTiitle);
        final Dialog baseDialog = dialog;
        dialog.setContentView(R.layout.signout_dialog_layout);
        ((TextView) dialog.findViewById(R.id.title)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activity));

        ((AppCompatButton) dialog.findViewById(R.id.signout_yes_btn_id)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activity));

        ((AppCompatButton) dialog.findViewById(R.id.signout_no_btn_id)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(activity));

        // Any exception from the sign-out call is printed rather than thrown, and the dialog has
        // already been cancelled by then.
        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseDialog.cancel();
                try {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).isActivityPerformed = true;
                    }
                    Utility.logOutPulse(v.getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                baseDialog.cancel();
            }
        });

        // A dead activity gets no dialog, and nothing is reported to the caller.
        if (UiUtility.isActivityAlive(activity)) {
            dialog.show();
        }
    }

    /**
     * Shortcut with mUIItem 0 passed to the adapter.
     */
    public static Dialog showMoreOptions(int[] menuArray, Context mContext, AdapterView.OnItemClickListener clickListener) {
        return showMoreOptions(menuArray, mContext, clickListener, 0);
    }

    /**
     * Untitled dialog with a transparent window background, listing menuArray through
     * MoreOptionsAdapter. Title and divider take the theme color, and the dialog is returned
     * unshown.
     */
    public static Dialog showMoreOptions(int[] menuArray, Context mContext, AdapterView.OnItemClickListener clickListener, int mUIItem) {
        Dialog dialogMore = new Dialog(mContext);
        dialogMore.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMore.setCancelable(true);
        dialogMore.setCanceledOnTouchOutside(true);

        // The transparent window background lets the layout's own background and corners show.
        dialogMore.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialogMore.setContentView(R.layout.more_option_layout);

        MoreOptionsAdapter adapter = new MoreOptionsAdapter(mContext, menuArray, mUIItem);
        ListView list = (ListView) dialogMore.findViewById(R.id.more_option_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(clickListener);
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) dialogMore.findViewById(R.id.title));
        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(dialogMore.findViewById(R.id.divider));
        return dialogMore;
    }

    /**
     * Overflow menu as a popup. Items use list_item_text_selector colors and clicks go to
     * clickListener. The popup is returned unshown for the caller to position.
     */
    public static PopupWindow showMoreOptionsAsPopup(int[] menuArray, Context mContext, AdapterView.OnItemClickListener clickListener, String menuText) {

        Paint paint = new Paint();
        int textSize = (int) paint.measureText(menuText);
        int textMargin = UiUtility.dpToPx(mContext, 40);
        // Width is dpToPx of the text width from a default Paint, plus 40 dp. Touches outside
        // dismiss the popup.
        final int width = UiUtility.dpToPx(mContext, textSize) + textMargin;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        android.view.View view = inflater.inflate(R.layout.more_option_layout_popup, null, false);

        view.getLayoutParams();
        final PopupWindow moreDialog = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // The third argument here is a color selector resource, while showMoreOptions passes
        // mUIItem in that position.
        MoreOptionsAdapter adapter = new MoreOptionsAdapter(mContext, menuArray, R.color.list_item_text_selector);

        ListView list = (ListView) view.findViewById(R.id.more_option_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(clickListener);
        moreDialog.setOutsideTouchable(true);
        moreDialog.setBackgroundDrawable(null);
        moreDialog.setTouchable(true);
        // A touch outside the popup dismisses it and is consumed.
        moreDialog.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    moreDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return moreDialog;
    }

    /**
     * Variant whose width is the measured text width plus 100 px, passed through
     * Utility.convertPixelToDP. showIcon is forwarded to the adapter. Otherwise it is built like
     * the overload above.
     */
    public static PopupWindow showMoreOptionsAsPopup(int[] menuArray, Context mContext,
                                                     AdapterView.OnItemClickListener clickListener, String menuText, boolean showIcon) {


        Paint paint = new Paint();
        int textSize = (int) paint.measureText(menuText);
        // Example: text measuring 80 px gives 180 before conversion.
        int increasedSize = textSize + 100;
        int widthInDp = Utility.convertPixelToDP(mContext, increasedSize);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.more_option_layout_popup, null);

        view.getLayoutParams();
        final PopupWindow moreDialog = new PopupWindow(view, widthInDp, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        MoreOptionsAdapter adapter = new MoreOptionsAdapter(mContext, menuArray, R.color.list_item_text_selector);
        adapter.setShowIcon(showIcon);
        ListView list = (ListView) view.findViewById(R.id.more_option_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(clickListener);
        moreDialog.setOutsideTouchable(true);
        moreDialog.setBackgroundDrawable(null);
        moreDialog.setTouchable(true);
        moreDialog.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    moreDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return moreDialog;
    }

    /**
     * Builds the overflow menu for a feed. Returns a SparseArray where key 0 tells whether any
     * entry was added, key 1 holds the list of string resource ids, and key 2 the links, or null
     * when there are none. A null feed, or an id not above 0, gives an empty menu.
     */
    public static SparseArray<Object> showMoreView(Feed mFeed, View v, Activity mActivity) {

        ArrayList<Integer> mNotification = new ArrayList<>();
        ArrayList<String> links = null;

        // mFeed.id must parse as an integer, or NumberFormatException is thrown.
        if (mFeed != null && Integer.parseInt(mFeed.id) > 0) {

            // Feeds with category O, QZ or SU, feed type LST, or a blank category get no first
            // entry. Otherwise subCategory H gives Join, category Q gives the answer-like entry,
            // and any other category the comment-like entry.
            if (mFeed.category != null && !mFeed.category.trim().isEmpty() && !mFeed.feedType.equals("LST") && !mFeed.category.equalsIgnoreCase("O")
                    && !mFeed.category.equals("QZ") && !mFeed.category.equals("SU")) {
                if (mFeed.subCategory != null && mFeed.subCategory.equalsIgnoreCase("H")) {
                    mNotification.add(R.string.str_join);
                } else {
                    if (mFeed.category.equalsIgnoreCase("Q"))
                        mNotification.add(R.string.str_answer_like);
                    else
                        mNotification.add(R.string.str_comment_like);
                }
            }

            if (v != null) {
                TextView textView = (TextView) v.findViewById(R.id.feed_txt);

                if (textView != null) {
                    // Links come from the rendered feed_txt view, so only links present in the
                    // displayed text are offered.
                    URLSpan[] urls = textView.getUrls();
                    if (urls.length > 0) {
                        links = new ArrayList<>();
                        for (URLSpan currentUrl : urls) {
                            String str = currentUrl.getURL();
                            // A link without http is kept only for tel or mailto, with everything
                            // up to the first ":" removed, so "tel:12345" becomes "12345". Other
                            // schemes are skipped.
                            if (!str.contains("http")) {
                                if (!str.contains("tel") && !str.contains("mailto"))
                                    continue;

                                str = str.substring(str.indexOf(":") + 1);

                            }
                            links.add(str);
                        }

                    }
                }
            }

            // Entries are appended in a fixed order: hide, view link, delete, add as task, the
            // view entry for the category, view task, then flag.
            if (Utility.canHideFeed(mFeed))
                mNotification.add(R.string.str_hide_feed);

            if (links != null && links.size() > 0) {

                mNotification.add(R.string.str_view_link);
            }

            if (Utility.canDeleteFeed(mFeed))
                mNotification.add(R.string.str_delete);

            if (Utility.shouldAddAsTask(mFeed))
                mNotification.add(R.string.str_add_a_task);
            if (mFeed.category != null) {

                if (mFeed.category.equals("W"))
                    mNotification.add(R.string.view_wiki);

                if (mFeed.category.equals("P"))
                    mNotification.add(R.string.view_post);

                if (mFeed.category.equals("G"))
                    mNotification.add(R.string.view_blog);

                if (mFeed.category.equals("I"))
                    mNotification.add(R.string.view_idea);

                if (mFeed.category.equals("S"))
                    mNotification.add(R.string.view_idea_camp);

                if (mFeed.category.equals("C"))
                    mNotification.add(R.string.view_page);

            }

            // View task is offered for category T except when the app type is 7.
            if (EngageApp.getAppType() != 7) {
                if ("T".equals(mFeed.category))
                    mNotification.add(R.string.view_task);
            }

            if (Utility.canAddAsFlagFeed(mFeed, mActivity))
                mNotification.add(R.string.str_flag_this_feed);
        }

        // Key 0 stores a Boolean, so readers must cast each value to the type stored under its
        // key.
        SparseArray<Object> reaData = new SparseArray<>();
        reaData.put(0, mNotification.isEmpty() ? false : true);
        reaData.put(1, mNotification);
        reaData.put(2, links);

        return reaData;
    }

    /**
     * Mute options dialog. The adapter is built with -1 and false, the divider is made visible,
     * and the title gets themed text. The dialog is returned unshown.
     */
    public static Dialog showMuteDialog(int[] menuArray, Context mContext, AdapterView.OnItemClickListener clickListener) {
        AppCompatDialog dialog = new AppCompatDialog(mContext, R.style.customMaterialDialogNoTiitle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.mute_option_layout);
        MoreOptionsAdapter adapter = new MoreOptionsAdapter(mContext, menuArray, -1, false);
        dialog.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        int leftpaddingTitle = Utility.convertPixelsToDP(20, mContext);
        int bottomPaddingTitle = Utility.convertPixelsToDP(15, mContext);

        dialog.findViewById(R.id.title).setPadding(leftpaddingTitle, bottomPaddingTitle, 0, bottomPaddingTitle);
        ListView list = (ListView) dialog.findViewById(R.id.more_option_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(clickListener);
        MAThemeUtil.INSTANCE.setTextViewThemeColor((TextView) dialog.findViewById(R.id.title));
        MAThemeUtil.INSTANCE.setViewBackgroundThemeColor(dialog.findViewById(R.id.divider));

        return dialog;
    }

    /**
     * Reuses the to-do layout for notes. Add goes to NoteSubmitClickListener with the same
     * requestCode, which lets it know which mode was opened; Cancel goes to ClickDispatchListener
     * with 8.
     */
    public static void showNoteDialog(final BaseActivity baseActivity, final NoteModel model, int requestCode) {

        final AppCompatDialog dialog = new AppCompatDialog(baseActivity, R.style.AppCompatAlertDialogStyle);
        dialog.setContentView(R.layout.add_todos_layout);

        ((AppCompatButton) dialog.findViewById(R.id.add)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(baseActivity));
        ((AppCompatButton) dialog.findViewById(R.id.cancel)).setTextColor(MAThemeUtil.INSTANCE.getThemeColor(baseActivity));

        dialog.findViewById(R.id.editText).getBackground().setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(baseActivity, R.color.theme_color), PorterDuff.Mode.SRC_IN));

        AppCompatEditText editText = dialog.findViewById(R.id.editText);
        editText.setHighlightColor(MAThemeUtil.INSTANCE.getThemeColor(baseActivity));
        String title = "";
        // requestCode picks the mode: 538 is create, with an empty field; 542 is rename, prefilled
        // with the model's title and a Rename button; 543 is duplicate, with an empty field and a
        // Duplicate button. Any other code leaves the title empty. model must be non-null for 542.
        switch (requestCode) {
            case 538:
                title = baseActivity.getString(R.string.create_a_note);
                dialog.setTitle(title);
                editText.setText("");
                break;
            case 542:
                title = baseActivity.getString(R.string.str_rename) + " " + baseActivity.getString(R.string.note);
                dialog.setTitle(title);
                editText.setText(model.getTitle());
                ((TextView) dialog.findViewById(R.id.add)).setText(baseActivity.getString(R.string.str_rename));
                break;
            case 543:
                title = baseActivity.getString(R.string.str_duplicate) + " " + baseActivity.getString(R.string.note);
                dialog.setTitle(title);
                editText.setText("");
                ((TextView) dialog.findViewById(R.id.add)).setText(baseActivity.getString(R.string.str_duplicate));
                break;

        }
        MAThemeUtil.INSTANCE.setDialogTitleColor(dialog, title);

        dialog.findViewById(R.id.editText).requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        editText.setHint(baseActivity.getString(R.string.str_enter_note_title));

        // The same requestCode is handed to the submit listener, so the mode chosen here also
        // decides what the submit does.
        dialog.findViewById(R.id.add).setOnClickListener(new NoteSubmitClickListener(dialog, baseActivity, model,requestCode));
        dialog.findViewById(R.id.cancel).setOnClickListener(new ClickDispatchListener(dialog, 8));

        dialog.show();
    }

    /**
     * Shows popupWindow below anchorView. The x offset is clamped to the visible frame, and the
     * arrow in pointView is padded so it points at the anchor's center.
     */
    public static void showPopupWindowWithPointer(Context context, PopupWindow popupWindow, View pointView, View anchorView, int xOff, int yOff) {

        int offset = 0;
        Rect r = new Rect();
        anchorView.getWindowVisibleDisplayFrame(r);
        int screenWidth = r.right - r.left;
        int[] locations = new int[2];
        anchorView.getLocationInWindow(locations);

        int xpr = locations[0] + xOff;

        // Example: frame width 1080, anchor at x 900, popup 300 wide, xOff 0. Since 900 + 300 >
        // 1080, xOff becomes 1080 - 300 - 900 = -120, shifting the popup left.
        if (popupWindow.getWidth() + xpr > screenWidth - offset) {
            xOff = screenWidth - offset - popupWindow.getWidth() - locations[0];
        }
        // A popup that would start left of the visible frame is moved right so it starts at the
        // frame's left edge.
        if (xpr < r.left + offset) {
            xOff = (r.left + offset) - locations[0];
        }

        int anchorWidth = anchorView.getWidth();
        // The arrow's left padding is (anchor width - arrow width) / 2 - xOff, less a 12-unit
        // value from convertPixelsToDP. A negative xOff, as in the example above, therefore moves
        // the arrow right and keeps it over the anchor.
        pointView.findViewById(R.id.arrow_up).setPadding((anchorWidth - ((ImageView) pointView.findViewById(R.id.arrow_up)).getDrawable().getIntrinsicWidth()) / 2 - xOff - Utility.convertPixelsToDP(12, context), 0, 0, 0);


        // With yOff 0 on API 24 and later, the popup is placed with showAtLocation at x 0 in the
        // decor view, just below the anchor. Other cases use showAsDropDown with the adjusted
        // offsets.
        if (yOff == 0 && Build.VERSION.SDK_INT >= 24) {
            int[] pos = new int[2];
            anchorView.getLocationInWindow(pos);
            final View rootview = ((Activity) context).getWindow().getDecorView();
            popupWindow.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, pos[1] + anchorView.getHeight());
        } else {

            popupWindow.showAsDropDown(anchorView, xOff, yOff);
        }
    }

    /**
     * Two-option dialog whose buttons and cancel all report to context, which must implement
     * View.OnClickListener. type chooses the labels and title: 1000 photo, 1001 video, 1002 audio,
     * 1003 view or remove an attachment, 1005 edit or delete an acknowledgment, 1004 message or
     * remove. Any other type keeps the layout's own labels.
     */
    public static Dialog showSubMenu(int type, Activity context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.attachment_submenu_layout);

        final Button option1 = ((Button) dialog.findViewById(R.id.option_one));
        // The cast throws ClassCastException when the activity does not implement
        // View.OnClickListener.
        option1.setOnClickListener((View.OnClickListener) context);
        final Button option2 = ((Button) dialog.findViewById(R.id.option_two));
        option2.setOnClickListener((View.OnClickListener) context);
        final TextView dialogTitle = ((TextView) dialog.findViewById(R.id.dialog_title));

        dialog.findViewById(R.id.option_cancel).setOnClickListener((View.OnClickListener) context);

        switch (type) {
            case 1000:
                option1.setText(context.getString(R.string.take_photo_txt));
                option2.setText(context.getString(R.string.choose_photo_txt));
                // Tags hold the string resource ids, so the shared listener can tell the two
                // buttons apart by tag.
                option1.setTag(R.string.take_photo_txt);
                option2.setTag(R.string.choose_photo_txt);
                dialogTitle.setText(context.getString(R.string.add_photo_str));
                break;
            case 1001:
                option1.setText(context.getString(R.string.take_video_txt));
                option2.setText(context.getString(R.string.choose_video_txt));
                option1.setTag(R.string.take_video_txt);
                option2.setTag(R.string.choose_video_txt);
                dialogTitle.setText(context.getString(R.string.add_video_str));
                break;
            case 1002:
                option1.setText(context.getString(R.string.record_audio_txt));
                option2.setText(context.getString(R.string.select_audio_txt));
                option1.setTag(R.string.record_audio_txt);
                option2.setTag(R.string.select_audio_txt);
                dialogTitle.setText(context.getString(R.string.add_audio_str));
                break;
            case 1003:
                option1.setText(context.getString(R.string.view_txt));
                option2.setText(context.getString(R.string.str_remove));
                option1.setTag(R.string.view_txt);
                option2.setTag(R.string.str_remove);
                dialogTitle.setText(context.getString(R.string.change_attachment_title_txt));
                break;
            case 1005:
                option1.setText(context.getString(R.string.edit_ack_txt));
                option2.setText(context.getString(R.string.delete_ack_txt));
                option1.setTag(R.string.edit_ack_txt);
                option2.setTag(R.string.delete_ack_txt);
                dialogTitle.setText(context.getString(R.string.change_attachment_title_txt));
                break;
            case 1004:
                option1.setText(context.getString(R.string.str_message));
                option2.setText(context.getString(R.string.str_remove));
                option1.setTag(R.string.str_message);
                option2.setTag(R.string.str_remove);
                dialogTitle.setText(context.getString(R.string.str_action));
                break;
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The window is widened to MATCH_PARENT after show, copying its current attributes first
        // so the other settings are kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        return dialog;
    }

    /**
     * Reuses the app rating layout: the rating part is hidden and the take-photo and choose-photo
     * rows shown. Both rows report to context as a View.OnClickListener and are told apart by
     * their string resource tags. The dialog is shown and returned.
     */
    public static AppCompatDialog showTakePhotoLibraryDialog(Activity context) {
        AppCompatDialog dialog = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);

        dialog.setTitle(context.getString(R.string.add_photo_str));
        dialog.setContentView(R.layout.app_rating_layout);
        dialog.findViewById(R.id.layout_rate).setVisibility(View.GONE);
        dialog.findViewById(R.id.take_photo_video_layout).setVisibility(View.VISIBLE);
        // The tag on each row is what the listener reads, since both rows share one listener.
        dialog.findViewById(R.id.take_photo_layout).setTag(R.string.take_photo_txt);
        ((TextView) dialog.findViewById(R.id.take_photo)).setText(context.getString(R.string.take_photo_txt));
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.take_photo_layout).setOnClickListener((View.OnClickListener) context);
        dialog.findViewById(R.id.choose_file_layout).setOnClickListener((View.OnClickListener) context);
        dialog.findViewById(R.id.choose_file_layout).setTag(R.string.choose_photo_txt);
        ((TextView) dialog.findViewById(R.id.choose_from_lib)).setText(context.getString(R.string.choose_photo_txt));
        MAThemeUtil.INSTANCE.setDialogTitleColor(dialog, context.getString(R.string.add_photo_str));
        dialog.show();

        return dialog;
    }

    /**
     * Document upload menu on the same layout: take photo, choose file, file chooser, record audio
     * and create folder. The dialog is shown here and not returned.
     */
    public static void showTakePhotoVideoDialog(BaseActivity baseActivity, String folderId, String repoId) {
        AppCompatDialog dialog = new AppCompatDialog(baseActivity, R.style.customMaterialDialogNoTiitle);
        dialog.setContentView(R.layout.app_rating_layout);
        dialog.findViewById(R.id.layout_rate).setVisibility(View.GONE);
        dialog.findViewById(R.id.take_photo_video_layout).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.choose_file_chooser).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.record_audio_layout).setVisibility(View.VISIBLE);
        dialog.setCanceledOnTouchOutside(true);

        // One DocsAttachClickListener holding the dialog, activity, folderId and repoId handles
        // every row, so the upload target does not depend on the option chosen.
        DocsAttachClickListener listener = new DocsAttachClickListener(dialog, baseActivity, folderId, repoId);
        dialog.findViewById(R.id.take_photo_layout).setOnClickListener(listener);
        dialog.findViewById(R.id.choose_file_layout).setOnClickListener(listener);
        dialog.findViewById(R.id.choose_file_chooser).setOnClickListener(listener);
        dialog.findViewById(R.id.record_audio_layout).setOnClickListener(listener);
        dialog.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.create_folder_name).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.create_folder_name).setOnClickListener(listener);

        dialog.show();
    }

    /**
     * Colors the title, when one is given, before show and the buttons after it, since an
     * AlertDialog's buttons exist only once it is shown. Both buttons get the theme color.
     */
    public static void showThemeAlertDialog(AlertDialog alertDialog, Context mActivity, String messageTitle) {
        if (messageTitle != null && !messageTitle.isEmpty()) {
            MAThemeUtil.INSTANCE.setAlertDialogTitleColor(alertDialog, messageTitle);
        }
        // show() must come before updateDialogBtnColor, or the buttons would not exist yet.
        alertDialog.show();
        int color = MAThemeUtil.INSTANCE.getThemeColor(mActivity);
        MAThemeUtil.INSTANCE.updateDialogBtnColor(alertDialog, color, color);
    }

    /**
     * Slide-left enter and exit transitions, only for app type 6. The call must come right after
     * startActivity to take effect.
     */
    public static void startActivityTransition(Activity mActivity) {
        try {
            if (mActivity != null && EngageApp.getAppType() == 6) {
                mActivity.overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_left_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slide up from the bottom on entry, only for app type 6.
     */
    public static void startActivityTransitionFromBottom(Activity mActivity) {
        try {
            if (mActivity != null && EngageApp.getAppType() == 6) {
                mActivity.overridePendingTransition(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_top);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the view's current background with color through DrawableCompat, which also covers API
     * levels without native tinting. The view must already have a background.
     */
    public static void tintWidget(View view, int color, Context context) {
        Drawable wrappedDrawable = DrawableCompat.wrap(view.getBackground());
        // mutate() keeps the tint from spreading to other views that share the same background
        // resource.
        Drawable mutableDrawable = wrappedDrawable.mutate();

        DrawableCompat.setTint(mutableDrawable, color);
        view.setBackgroundDrawable(wrappedDrawable);
    }

    /**
     * Callback passed to showCoreValues. When it is non-null, every chip gets a
     * CoreValueClickListener holding it; without it, chips get no click listener.
     */
    public interface CoreValueCallBack {

        void updateCoreValues();
    }

}
