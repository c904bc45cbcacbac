/*
 * Shows a poll's comments in an expandable list, with one group per poll option and one row per
 * comment. The constructor takes the option-to-comments map, and setFeedId later reorders the
 * groups to match the poll's own option order. Each row fills in the name, text, time, photo and
 * like label. Like and edit taps go to the screen's item listener with the comment's position in
 * the feed's full comment list. openProfile is static so that CommentsListAdapter can open
 * profiles through the same code.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The comments of a poll grouped by the option each voter chose: one group per option, one child
 * per comment. Like and edit taps go to the screen's item listener with the comment's index in
 * the feed's comments.
 */
public class CommentsExpandableListAdapter extends BaseExpandableListAdapter {
    /** The hosting activity (read by PollCommentReactionsClickListener). */
    final WeakReference<Activity> activityRef;
    /** The poll feed's id. */
    String pollFeedId;

    /**
     * options holds the group keys in display order, and each key must be present in
     * commentsByOption, because the group and child lookups below fetch its list directly.
     * childLayout must contain every view id that getChildView reads.
     */
    final Context context;
    final AdapterView.OnItemClickListener itemClickListener;
    final int childLayout;
    final Handler handler;
    final ArrayList<String> options;
    final HashMap<String, Vector<Comment>> commentsByOption;

    public CommentsExpandableListAdapter(Activity activity, Context context, AdapterView.OnItemClickListener itemClickListener, int childLayout,
                                         HashMap<String, Vector<Comment>> commentsByOption, Handler handler) {
        // Held weakly so the adapter does not keep a finished activity alive; once the activity is
        // collected, get() returns null and openProfile does nothing.
        this.activityRef = new WeakReference<>(activity);
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.childLayout = childLayout;
        this.commentsByOption = commentsByOption;
        this.handler = handler;
        // Until setFeedId runs, the groups follow the map's key order, which a HashMap leaves
        // unspecified.
        this.options = new ArrayList<>(commentsByOption.keySet());
    }

    /** The poll's feed; the option groups follow the order of its options. */
    public void setFeedId(String feedId) {
        pollFeedId = feedId;
        // If the feed is not cached or has no option list, the current order stays and no refresh
        // is sent.
        Feed feed = FeedsCache.getInstance().getFeed(feedId);
        if (feed != null && feed.pollOptionsList != null) {
            options.clear();
            // Keeps only options that have comments, once each, in the poll's order. For options
            // A, B and C with comments under C and A, the groups become A then C. Keys missing
            // from the poll's list disappear from the groups.
            for (String option : feed.pollOptionsList)
                if (commentsByOption.containsKey(option) && !options.contains(option))
                    options.add(option);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return options.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return commentsByOption.get(options.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return options.get(groupPosition);
    }

    @Override
    public Comment getChild(int groupPosition, int childPosition) {
        return commentsByOption.get(options.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so the same child id repeats across groups; hasStableIds
        // therefore reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header shows the option text followed by its comment count in parentheses, so an
        // option with three comments ends in "(3)".
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getGroup(groupPosition) + " (" + getChildrenCount(groupPosition) + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(childLayout, parent, false);
        Comment comment = getChild(groupPosition, childPosition);
        // The name comes from the colleague cache when the sender is known there, and otherwise
        // from the name stored on the comment.
        EngageUser sender = MAColleaguesCache.getColleague(comment.fromUserId);
        ((TextView) view.findViewById(R.id.comment_title)).setText(sender != null ? sender.name : comment.senderName);
        ((TextView) view.findViewById(R.id.comment_txt)).setText(Utility.decodeTags(comment.message));
        // createdAt holds a long time value as a string. When it is null or empty, the time text
        // is cleared so a recycled row does not keep an old time.
        if (comment.createdAt != null && !comment.createdAt.isEmpty())
            ((TextView) view.findViewById(R.id.comment_time_txt)).setText(TimeUtility.formatTime(Long.parseLong(comment.createdAt)));
        else
            ((TextView) view.findViewById(R.id.comment_time_txt)).setText("");
        SimpleDraweeView image = view.findViewById(R.id.profile_img);
        // A name-based placeholder is set only for senders found in the colleague cache.
        if (sender != null)
            image.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, sender));
        // Spaces in the photo URL are encoded as %20 before parsing. A missing or default photo
        // sets Uri.EMPTY, which also replaces any image left on a recycled row.
        image.setImageURI(comment.senderImgURL != null && !Utility.isDefaultPhoto(comment.senderImgURL)
                ? Uri.parse(comment.senderImgURL.replace(" ", "%20")) : Uri.EMPTY);
        image.setOnClickListener(new PollCommentAuthorClickListener(this, comment));

        TextView like = view.findViewById(R.id.comment_like_txt);
        // With two likes the label is the like text followed by "(2)"; with no likes it is the
        // bare like text.
        like.setText(comment.likeCount > 0 ? context.getString(R.string.str_like) + " (" + comment.likeCount + ")" : context.getString(R.string.str_like));
        // A long press opens the reactions; returning true consumes it, so the short-tap forwarder
        // set below does not also fire.
        like.setOnLongClickListener(v -> {
            new PollCommentReactionsClickListener(this, comment).onClick(v);
            return true;
        });
        TextView edit = view.findViewById(R.id.comment_edit_txt);
        // Edit is shown only on the signed-in user's own comments, found by comparing
        // Engage.felixId with the sender id.
        edit.setVisibility(Engage.felixId != null && Engage.felixId.equals(comment.fromUserId) ? View.VISIBLE : View.GONE);
        // Like and edit share one forwarder. It passes the comment's index in the feed's full
        // comments list, not the row position, and gives -1 when the feed is not cached or the
        // comment is not in that list. The parent argument is null and the id is the child
        // position.
        View.OnClickListener forward = v -> {
            Feed feed = FeedsCache.getInstance().getFeed(pollFeedId);
            itemClickListener.onItemClick(null, v, feed != null ? feed.comments.indexOf(comment) : -1, getChildId(groupPosition, childPosition));
        };
        like.setOnClickListener(forward);
        edit.setOnClickListener(forward);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** A tap on a commenter's photo opens the profile. */
    static void onCommentUserClick(CommentsExpandableListAdapter adapter, String userId) {
        // If the activity has already been collected, openProfile receives null and returns.
        openProfile(adapter.activityRef.get(), userId);
    }

    /** Opens the user's profile (one's own, or a colleague's); guests open none. */
    static void openProfile(Activity activity, String userId) {
        // Returns without opening anything when the activity reference was cleared, no user id is
        // given, or the session is a guest.
        if (activity == null || userId == null || Engage.isGuestUser)
            return;
        Cache.getInstance().buildColleaguesActionList(activity);
        // The signed-in user's own id opens SelfProfileView and any other id opens
        // ColleagueProfileView; both get the id under felixId and tab number 1.
        Intent intent = new Intent(activity, userId.equals(Engage.felixId) ? SelfProfileView.class : ColleagueProfileView.class);
        intent.putExtra("felixId", userId);
        intent.putExtra("following", "");
        intent.putExtra("currentTabNumber", 1);
        // Only a BaseActivity host carries the isActivityPerformed flag; any other activity starts
        // the profile without it.
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).isActivityPerformed = true;
        activity.startActivity(intent);
    }
}
