/*
 * Shows one feed item and its comment thread, keeps both in step with server answers, and lets the
 * user comment, reply, like, react, edit, flag, watch or delete. onCreate reads "feedId" and takes
 * the Feed from FeedsCache or asks the server for it; showFeed then draws the header and asks for
 * page 1 of the comments. Each server answer comes through cacheModified, which posts message 1 to
 * mHandler with the request type in arg1 and 3 or 4 (success or error) in arg2; handleUI re-reads
 * the Feed from FeedsCache and redraws. The public static methods are targets the listener objects
 * built here call back into, and they share the feed, feedId, menuPopup and replyBox fields.
 * Comments the user adds are shown at once under a temporary id, before the server has answered.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.AmazonTranslateAsyncClient;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.StringFormatter;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.communication.PushService;
import com.ms.engage.datetimepicker.ClickActionListener;
import com.ms.engage.datetimepicker.ClickDispatcher;
import com.ms.engage.datetimepicker.MultiViewClickListener;
import com.ms.engage.model.ApprovalInfo;
import com.ms.engage.model.ApprovalStep;
import com.ms.engage.model.ApprovalUser;
import com.ms.engage.model.MangoReferences;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.reactions.ReactionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * One feed item with its comments: the item on top (sender, time, text, likes), the comments
 * (CommentListExpandableRecyclerAdapter, 20 a page, request 131) and a comment box (request 8).
 * The item comes from FeedsCache, or from the server (136) when it is not cached. Opened with
 * "feedId" (and "focusComments"/"forCommentEntry" to start in the comment box); the feed lists
 * open it with request 13.
 */
public class FeedDetailsView extends EngageBaseActivity implements OnExpandableItemClickListner,
        OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, IPushNotifier, ReactionView.SelectedReactionListener {

    /** Colours of a poll's options, in option order. */
    public static final int[] pieColors = {R.color.pie_c1, R.color.pie_c2, R.color.pie_c3, R.color.pie_c4,
            R.color.pie_c5, R.color.pie_c6, R.color.pie_c7, R.color.pie_c8, R.color.pie_c9, R.color.pie_c10};

    /**
     * The item shown. It is null until the cache or request 136 supplies it, and handleUI swaps in
     * the cached instance after responses, so any other reference to the old object can go out of
     * date.
     */
    public Feed feed;
    public View headerView;
    /**
     * Read from the "isReadOnlyDMView" extra. When true, the comment box is hidden and the adapter
     * is told that comments cannot be added.
     */
    public boolean isReadOnlyDMView;
    /**
     * Required extra: without it onCreate finishes at once. It is also compared with the "feedId"
     * of each push in gotPush.
     */
    private String feedId;
    private EditText composeEditText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EmptyRecyclerView commentsRecyclerView;
    /**
     * Built once by the first showComments and only refreshed after that, so a non-null adapter
     * means the first draw has happened (onResume relies on this).
     */
    private CommentListExpandableRecyclerAdapter commentAdapter;
    /**
     * The comment last tapped, set on every tap in onCommentClick.
     */
    private Comment selectedComment;
    /**
     * Recomputed by each successful 131 answer: true when the returned page has fewer than 20
     * comments, or no comment list at all. While true, onLoadMore asks for nothing and the
     * older-comments row stays hidden.
     */
    private boolean allCommentsLoaded;
    /**
     * Kept so that onListItemClick can close the popup after a pick.
     */
    private ListPopupWindow menuPopup;
    /** Reactions on comments (servers from 12.92), picked in reactionPopup. */
    private boolean showReactions;
    /**
     * Shown by onParentClick and closed by onSelectReaction, which therefore expects onParentClick
     * to have run first.
     */
    private RelativePopupWindow reactionPopup;
    /** The reply box of a comment, closed once its reply is sent. */
    private AlertDialog replyBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_details_layout);
        // Nothing can be shown without a "feedId". isActivityPerformed is set before finish here,
        // as it is before every other exit or navigation in this class.
        Bundle extras = getIntent().getExtras();
        feedId = extras != null ? extras.getString("feedId") : null;
        if (feedId == null) {
            isActivityPerformed = true;
            finish();
            return;
        }
        isReadOnlyDMView = extras.getBoolean("isReadOnlyDMView");
        // With no stored server version the "0.0" default is compared, which puts it below 12.92
        // and leaves reactions off.
        showReactions = StringFormatter.compareVersion(PulsePreferencesUtility.INSTANCE, this, "mangoapps_current_version", "0.0", "12.92") > -1;
        MAToolBar headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        headerBar.setActivityName(getString(R.string.comments_str), this, true);
        // The header's ellipsis icon, which leads to the item's actions menu.
        headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_ellipsis_v, new MultiClickListener2(this, 2));

        headerView = findViewById(R.id.feed_header);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, this);
        commentsRecyclerView = findViewById(R.id.comments_recycler_id);
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The empty label is shown in place of the list when the adapter has no rows.
        commentsRecyclerView.setEmptyView(findViewById(R.id.empty_list_label));
        composeEditText = findViewById(R.id.compose_message_edit_text);
        composeEditText.setOnTouchListener(new MultiTouchListener(this, 0));
        composeEditText.setOnClickListener(new DispatchClickListener6(this, composeEditText, 1));
        findViewById(R.id.send_btn_lyt).setOnClickListener(new ViewClickListener(this, 3));
        findViewById(R.id.like_layout).setOnClickListener(new MultiActionClickListener3(this, 0));
        findViewById(R.id.like_count).setOnClickListener(new ClickDispatcher(this, 4));
        findViewById(R.id.comment_count).setOnClickListener(new VerificationClickDispatcher(this, 1));
        findViewById(R.id.sender_profile_img).setOnClickListener(new com.ms.engage.ui.ClickDispatcher(this, 3));
        findViewById(R.id.translation_txt).setOnClickListener(new ClickActionListener(this, 3));
        findViewById(R.id.feed_info_txt).setOnClickListener(new ClickDispatcher3(this, 1));

        // A cached Feed without feedMessage counts as not loaded. The large spinner shows and
        // request 136 fetches the details; handleUI calls showFeed once they are in the cache.
        feed = FeedsCache.getInstance().getFeed(feedId);
        if (feed == null || feed.feedMessage == null) {
            findViewById(R.id.post_progress_large).setVisibility(View.VISIBLE);
            RequestUtility.sendGetFeedDetailsRequest(this, this, feedId, true);
        } else {
            showFeed();
        }
        // Either extra opens the screen with the comment box focused and the keyboard requested,
        // even while the item is still loading.
        if (extras.getBoolean("focusComments") || extras.getBoolean("forCommentEntry"))
            handleEditTextClick(this, composeEditText, composeEditText);
    }

    /** The item on top and the comments already known; page 1 of the comments is asked for. */
    private void showFeed() {
        // Hides the spinner that onCreate shows while request 136 is out.
        findViewById(R.id.post_progress_large).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.sender_name)).setText(feed.name);
        // createdAt is a number held as text; a value that does not parse leaves the time blank
        // and the screen still opens.
        try {
            ((TextView) findViewById(R.id.feed_time)).setText(TimeUtility.formatTime(Long.parseLong(feed.createdAt)));
        } catch (NumberFormatException e) {
            ((TextView) findViewById(R.id.feed_time)).setText("");
        }
        SimpleDraweeView image = findViewById(R.id.sender_profile_img);
        // Spaces are replaced with %20 so that Uri.parse gets a usable URL. A null or default
        // photo clears the image with Uri.EMPTY.
        image.setImageURI(feed.imgUrl != null && !Utility.isDefaultPhoto(feed.imgUrl) ? Uri.parse(feed.imgUrl.replaceAll(" ", "%20")) : Uri.EMPTY);
        // The text is chosen in this order: the translated text when the translation toggle is on,
        // then fullFeedMessage when present, then the shorter feedMessage.
        showFeedText(feed.isShowingTranslatedlText ? feed.feedTranslatedText : (feed.fullFeedMessage != null ? feed.fullFeedMessage : feed.feedMessage),
                (TextView) headerView.findViewById(R.id.feed_txt));
        Utility.filterAttachments(headerView.findViewById(R.id.attachments_layout), feed, this, mHandler, feedId, null);
        // The translate link shows only when the item has a locale that differs, ignoring case,
        // from the user's. For example "fr" against "en" shows it, and "EN" against "en" hides it.
        findViewById(R.id.translation_txt).setVisibility(feed.feedMsgLocale != null && !feed.feedMsgLocale.isEmpty()
                && !feed.feedMsgLocale.equalsIgnoreCase(userLocale()) ? View.VISIBLE : View.GONE);
        findViewById(R.id.feed_info_txt).setVisibility(feed.feedAdditionalInfoUrl != null && !feed.feedAdditionalInfoUrl.isEmpty() ? View.VISIBLE : View.GONE);
        updateCounts();
        // Commenting is never allowed in a read-only DM. Otherwise only an item in category "C"
        // (any case) with comments disabled hides the box: category "c" with areCommentsEnabled
        // false hides it, while category "G" with false shows it.
        boolean canComment = !isReadOnlyDMView && (feed.areCommentsEnabled || feed.category == null || !feed.category.equalsIgnoreCase("C"));
        findViewById(R.id.bottom_comment_layout).setVisibility(canComment ? View.VISIBLE : View.GONE);
        // The mark-read request is sent once. isUnseen is cleared locally at once, so a later
        // showFeed, such as after another 136 answer, does not send it again.
        if (feed.isUnseen) {
            Hashtable<String, Object> info = new Hashtable<>();
            info.put("feed", feed);
            RequestUtility.sendMarkFeedAsReadRequest(this, this, feed.id, info);
            feed.isUnseen = false;
        }
        // Comments already cached are drawn first, then the refresh spinner runs while page 1
        // (request 131) is out. handleUI stops the spinner on every message 1.
        showComments();
        swipeRefreshLayout.setRefreshing(true);
        RequestUtility.sendOlderCommentsRequest(this, feedId, 131, 1);
    }

    /**
     * The same value decides whether the translate link is shown and serves as the translation's
     * target language; R.string.default_lang is used when nothing is stored.
     */
    private String userLocale() {
        return SettingPreferencesUtility.INSTANCE.get(this).getString("user_locale", getString(R.string.default_lang));
    }

    /**
     * Tags are decoded before HTML parsing; a null text shows as empty.
     */
    public void showFeedText(String text, TextView textView) {
        textView.setText(text == null ? "" : Html.fromHtml(Utility.decodeTags(text)));
    }

    /**
     * The comment count shows the larger of the server count and the loaded list, so comments
     * added here show at once. For example, commentCount 3 with 5 comments loaded shows 5.
     */
    private void updateCounts() {
        ((TextView) findViewById(R.id.like_count)).setText(String.valueOf(feed.likeCount));
        ((TextView) findViewById(R.id.comment_count)).setText(String.valueOf(Math.max(feed.commentCount, feed.comments.size())));
        findViewById(R.id.like_layout).setSelected(feed.isLiked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs straight after onCreate, before any adapter exists; the check limits
        // this redraw to returns to the screen.
        if (feed != null && commentAdapter != null)
            showComments(); // back from the editor: an edited comment shows its new text
    }

    private void showComments() {
        // The adapter is handed feed.comments, and the same list is what sendComment, delete and
        // reply change before calling back here.
        if (commentAdapter == null) {
            commentAdapter = new CommentListExpandableRecyclerAdapter(this, this, this, R.layout.feed_comment_item,
                    feed.comments, mHandler, true, this);
            commentAdapter.setFeedId(feedId);
            commentAdapter.setCanComment(!isReadOnlyDMView);
            commentAdapter.setShowReactionsLayout(showReactions);
            showOlderCommentsRow();
            commentsRecyclerView.setAdapter(commentAdapter);
            commentsRecyclerView.setCacheManager(commentAdapter);
        } else {
            // The current feed.comments is passed again on each redraw because handleUI may have
            // replaced feed with a newer cached instance whose list is a different object.
            commentAdapter.setCommentList(feed.comments);
            showOlderCommentsRow();
            commentAdapter.notifyDataSetChanged();
        }
        updateCounts();
    }

    /** The row that loads older comments, below the comments (NTO) or above them, while the server has more. */
    private void showOlderCommentsRow() {
        // For example, commentCount 45 with 20 loaded shows the row. Once a page comes back with
        // fewer than 20, allCommentsLoaded hides the row even if the counts still differ.
        boolean more = !allCommentsLoaded && feed.commentCount > feed.comments.size();
        // In "NTO" order new comments go to the top (see sendComment), so older ones load below
        // the list as a footer. Any other order puts the row above as a header.
        if (Engage.commentsOrder.equalsIgnoreCase("NTO"))
            commentAdapter.setFooter(more);
        else
            commentAdapter.setHeader(more);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base class sees every response first; anything it marks as handled goes no further
        // here.
        MResponse response = super.cacheModified(transaction);
        if (response.isHandled)
            return response;
        int type = transaction.requestType;
        // The "comments" entry of extraInfo is the page just returned. A full page of 20 means
        // more may follow, while 7 means the end. A pull-to-refresh of page 1 that returns 20 sets
        // allCommentsLoaded back to false.
        if (type == 131 && !response.isError && transaction.extraInfo instanceof HashMap) {
            Object page = ((HashMap<?, ?>) transaction.extraInfo).get("comments");
            allCommentsLoaded = !(page instanceof ArrayList) || ((ArrayList<?>) page).size() < 20;
        }
        if (type == 136 && response.isError) {
            // A missing or empty server message falls back to feed_details_unavailable, so
            // handleUI has text to show.
            String error = response.errorString != null && !response.errorString.isEmpty() ? response.errorString : getString(R.string.feed_details_unavailable);
            mHandler.sendMessage(mHandler.obtainMessage(1, type, 4, error)); // shown by handleUI, then the screen closes
            mHandler.postDelayed(new DeferredTaskRunnable(this, 1), 1000);
            return response;
        }
        // Every other response, including types this screen does not redraw for, is posted, so the
        // refresh spinner stops in all cases. errorString travels as obj and is shown only for
        // errors.
        mHandler.sendMessage(mHandler.obtainMessage(1, type, response.isError ? 4 : 3, response.errorString));
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        // Only message 1 belongs to this screen; every other message goes to the base class.
        if (msg.what != 1) {
            super.handleUI(msg);
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        // A blank or whitespace-only error text shows no toast.
        if (msg.arg2 == 4 && msg.obj != null && !msg.obj.toString().trim().isEmpty())
            MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT);
        switch (msg.arg1) {
            case 136:
                // When the cache still has no feed, as after a failed 136, nothing is drawn.
                feed = FeedsCache.getInstance().getFeed(feedId);
                if (feed != null)
                    showFeed();
                break;
            // These types redraw the comment list. The cached feed replaces the current one when
            // present; if the cache has dropped it, the old reference is kept.
            case 131: case 8: case 9: case 6: case 342: case 123: case 351: case 323:
                Feed cached = FeedsCache.getInstance().getFeed(feedId);
                if (cached != null)
                    feed = cached;
                if (feed != null)
                    showComments();
                break;
            case 10: case 12: case 367:
                // On success these types set RESULT_OK and run DeferredTaskRunnable after half a
                // second; on failure the screen stays, with the toast above.
                if (msg.arg2 == 3) {
                    setResult(RESULT_OK);
                    mHandler.postDelayed(new DeferredTaskRunnable(this, 1), 500);
                }
                break;
            default:
                break;
        }
    }

    private void sendComment() {
        // A blank message, or an item that is still loading, sends nothing.
        String message = composeEditText.getText().toString().trim();
        if (message.isEmpty() || feed == null)
            return;
        // Decrementing the shared Constants.tempId gives each locally made comment a temporary id
        // that differs from those made before it.
        Comment comment = new FeedCommentCreator().createComment(String.valueOf(--Constants.tempId), message, Engage.myFullName, "Android",
                String.valueOf(System.currentTimeMillis()), Engage.felixId, Engage.myUser != null ? Engage.myUser.imageUrl : "", false, 0, false);
        comment.msgContentType = "PLAIN";
        // The new comment goes where the server's order would list it: first in "NTO" order, last
        // otherwise.
        if (Engage.commentsOrder.equalsIgnoreCase("NTO"))
            feed.comments.insertElementAt(comment, 0);
        else
            feed.comments.add(comment);
        // The count is raised with the list, so updateCounts and showOlderCommentsRow see matching
        // numbers.
        feed.commentCount++;
        showComments();
        // The content type is sent only to servers at 13.00 or above; older servers get an empty
        // string.
        RequestUtility.sendFeedCommentRequest("[]", message, feedId, comment, this, Utility.isServerVersion13_00(this) ? comment.msgContentType : "", -1);
        composeEditText.setText("");
        Utility.hideKeyboard(this);
    }

    private void toggleLike() {
        if (feed == null)
            return;
        // The current isLiked decides which request goes out, and the counts are redrawn straight
        // after.
        if (feed.isLiked)
            RequestUtility.sendUndoLikeFeedRequest(feed, this, "Like");
        else
            RequestUtility.sendLikeFeedRequest(feed, this, "Like");
        updateCounts();
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1, which also recomputes allCommentsLoaded.
        RequestUtility.sendOlderCommentsRequest(this, feedId, 131, 1);
    }

    @Override
    public void onLoadMore() {
        // Page number is loaded comments / 20 + 1: 40 loaded asks for page 3, and 45 also asks for
        // page 3. Comments added here count toward the size, so 20 from the server plus 1 local
        // gives page 2.
        if (!allCommentsLoaded && feed != null)
            RequestUtility.sendOlderCommentsRequest(this, feedId, 131, feed.comments.size() / 20 + 1);
    }

    @Override
    public void onParentClick(Object item, int childResID, View view) {
        // With reactions on, the like text of a top-level comment opens the reaction picker,
        // anchored at the tapped view, instead of a plain like. Child rows always take the plain
        // path.
        if (childResID == R.id.comment_like_txt && showReactions) {
            reactionPopup = UiUtility.showAddaReactionDialog(item, this, this);
            reactionPopup.showOnAnchor(view, 1, 3, true);
            return;
        }
        onCommentClick((Comment) item, childResID);
    }

    @Override
    public void onChildClick(Object item, int childResID, View view) {
        onCommentClick((Comment) item, childResID);
    }

    /** A reaction picked for a comment: given, or taken back when it is the comment's reaction already. */
    @Override
    public void onSelectReaction(String title, ReactionView.Emoticon emoticon) {
        reactionPopup.dismiss();
        // Picker titles are mapped to request names: "HaHa" becomes "Haha", and the two-line
        // "Super\nLike" becomes "SuperLike"; any other title is used as it is.
        String type = title.equals("HaHa") ? "Haha" : title.equals("Super\nLike") ? "SuperLike" : title;
        Comment comment = (Comment) emoticon.getActionMap().get("comment");
        // The emoticon's action map carries the comment under "comment". A "type" of "do" gives
        // the reaction, and any other value takes it back.
        if ("do".equals(emoticon.getActionMap().get("type")))
            RequestUtility.sendReactionCommentRequest(comment, this, type);
        else
            RequestUtility.sendUndoReactionCommentRequest(comment, this, type);
        // Redraws at once; the server's answer, type 323 or another, can redraw again through
        // handleUI.
        showComments();
    }

    private static boolean isMine(Comment comment) {
        // False for everyone when no user id is known, so nothing counts as one's own.
        return Engage.felixId != null && Engage.felixId.equals(comment.fromUserId);
    }

    /**
     * Like on a comment's like, a reply box on its reply, the composer on its edit, and delete on
     * its delete; any other tap offers like, or delete for one's own.
     */
    private void onCommentClick(Comment comment, int childResID) {
        selectedComment = comment;
        // A plain like is sent only if the comment is not liked yet; tapping again does not undo
        // it.
        if (childResID == R.id.comment_like_txt) {
            if (!comment.iLiked)
                RequestUtility.sendLikeCommentRequest(comment, this);
            return;
        }
        if (childResID == R.id.comment_reply_txt) {
            EditText replyText = new EditText(this);
            // The builder's null listener is replaced below on the button itself. That way an
            // empty reply does not close the box, and only onEditorButtonClick dismisses it.
            AlertDialog reply = new AlertDialog.Builder(this).setTitle(R.string.reply).setView(replyText)
                    .setPositiveButton(R.string.str_send, null).create();
            UiUtility.showThemeAlertDialog(reply, this, getString(R.string.reply));
            replyBox = reply;
            // AlertDialog.getButton returns the button only after the dialog has been shown, so
            // this has to follow showThemeAlertDialog.
            reply.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DispatchClickListener2(this, replyText, comment.id, 0));
            return;
        }
        if (childResID == R.id.comment_edit_txt && feed instanceof DirectMessage && ((DirectMessage) feed).feedAction != null
                && "STORY_COLLECTION_REQUEST".equalsIgnoreCase(((DirectMessage) feed).feedAction.getActionType())) {
            // one's story told on a story collection request (CommentListExpandableRecyclerAdapter.setFeedId): ShareScreen's story composer
            Intent story = new Intent(this, ShareScreen.class).putExtra("FILTER_STRING", "STORY_COLLECTION_REQUEST").putExtra("feedId", feedId);
            isActivityPerformed = true;
            startActivity(story);
            return;
        }
        if (childResID == R.id.comment_edit_txt) {
            Intent edit = new Intent(this, ShareScreen.class);
            edit.putExtra("shareValue", 218);
            edit.putExtra("feedId", feedId);
            edit.putExtra("commentId", comment.id);
            // A parentID of "-1" marks a top-level comment; only replies carry parentCommentId.
            // For example, a reply under comment "55" sends "55".
            if (!comment.parentID.equalsIgnoreCase("-1"))
                edit.putExtra("parentCommentId", comment.parentID);
            edit.putExtra("data", comment.message);
            edit.putExtra("isComment", true);
            isActivityPerformed = true;
            startActivity(edit);
            return;
        }
        if (childResID == R.id.comment_flag_txt) {
            // "1" flags a comment, while the item's own menu passes "0" with no comment.
            UiUtility.handleFlagThisContent(this, "1", comment, feedId, this);
            return;
        }
        // Only one's own comment is deleted. It is removed from the list and redrawn before the
        // request goes out, so it disappears without waiting for the server.
        if (childResID == R.id.comment_delete_txt && isMine(comment)) {
            feed.comments.remove(comment);
            showComments();
            RequestUtility.sendDeleteCommentRequest(comment, this, feedId);
            return;
        }
        // Any other tap opens a one-item dialog whose label depends on ownership.
        // onCommentDialogClick checks isMine again rather than reading the label.
        String action = getString(isMine(comment) ? R.string.str_delete : R.string.str_like);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.str_actions)
                .setItems(new String[]{action}, new CommentOrAnswerClickListener(this, comment, 0)).create();
        UiUtility.showThemeAlertDialog(dialog, this, getString(R.string.str_actions));
    }

    private void openProfile(String userId) {
        // A null or empty id opens nothing.
        if (userId == null || userId.isEmpty())
            return;
        // One's own id opens SelfProfileView; any other id opens ColleagueProfileView.
        Intent intent = new Intent(this, userId.equals(Engage.felixId) ? SelfProfileView.class : ColleagueProfileView.class);
        intent.putExtra("felixId", userId);
        isActivityPerformed = true;
        startActivity(intent);
    }

    private void openLink(String url) {
        // Links go through MAIntentChooserActivity; a null or empty URL is ignored.
        if (url == null || url.isEmpty())
            return;
        Intent intent = new Intent(this, MAIntentChooserActivity.class);
        intent.putExtra("url", url);
        isActivityPerformed = true;
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes with RESULT_OK, the same as the header's back button and title in
        // onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true;
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_title || v.getId() == R.id.header_back_btn) {
            isActivityPerformed = true;
            setResult(RESULT_OK);
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pushes are received only between onStart and onStop, so a hidden screen gets no redraws
        // from them.
        PushService service = PushService.getPushService();
        if (service != null)
            service.registerPushNotifier(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushService service = PushService.getPushService();
        if (service != null)
            service.unRegisterPushNotifier(this);
    }

    /** A pushed comment or like of this feed redraws the comments. */
    @Override
    public void gotPush(HashMap push) {
        // Concatenating with "" compares the push's value as text, so a number or a missing key
        // ("null") can be compared without a cast.
        if (push != null && feedId.equals("" + push.get("feedId")))
            mHandler.sendMessage(mHandler.obtainMessage(1, 131, 3));
    }

    // ---------------------------------------------------------------- listener targets

    /** The like button. */
    public static void handleViewClick(FeedDetailsView activity, View view) {
        activity.toggleLike();
    }

    /** The like count: who liked. */
    public static void onDetailsClick(FeedDetailsView activity, View view) {
        // The shared like lists are emptied before LikeMembersListView opens, so it does not start
        // with another item's likers.
        Cache.likeList.clear();
        Cache.allLikeList.clear();
        Intent intent = new Intent(activity, LikeMembersListView.class);
        intent.putExtra("feedId", activity.feedId);
        activity.isActivityPerformed = true;
        activity.startActivityForResult(intent, 4);
    }

    /** The send button. */
    public static void onViewClicked(FeedDetailsView activity, View view) {
        activity.sendComment();
    }

    /** The comment count: to the comment box. */
    public static void onDetailsActionClick(FeedDetailsView activity, View view) {
        // Tapping the comment count moves to the comment box.
        handleEditTextClick(activity, activity.composeEditText, view);
    }

    public static void handleEditTextClick(FeedDetailsView activity, EditText editText, View view) {
        // The keyboard is asked for only after focus, because the input method shows only for a
        // focused view; SHOW_IMPLICIT leaves the final choice to the system.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void handleViewTouch(FeedDetailsView activity, View view, MotionEvent event) {
        // Only ACTION_UP counts, so one press raises the keyboard once rather than once per touch
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP && view instanceof EditText)
            handleEditTextClick(activity, (EditText) view, view);
    }

    /** The sender's picture: the sender's profile. */
    public static void onDetailClick(FeedDetailsView activity, View view) {
        if (activity.feed != null)
            activity.openProfile(activity.feed.fromUserId);
    }

    /** The header's more icon: the item's actions. */
    public static void onActionClick(FeedDetailsView activity, View view) {
        if (activity.feed == null)
            return;
        ArrayList<String> items = new ArrayList<>();
        // For example, a watched item of one's own lists Unwatch, Flag content and Delete; someone
        // else's unwatched item lists Watch and Flag content.
        items.add(activity.getString(activity.feed.isWatched ? R.string.unwatch : R.string.str_watch));
        items.add(activity.getString(R.string.str_flag_content));
        if (Engage.felixId != null && Engage.felixId.equals(activity.feed.fromUserId))
            items.add(activity.getString(R.string.str_delete));
        showPopupMenu(activity, items, view);
    }

    public static void showPopupMenu(FeedDetailsView activity, ArrayList<?> items, View view) {
        // Each item becomes its String.valueOf text, so the popup can list links and people as
        // well as labels. The labels array goes to the listener so that a position maps back to
        // its text.
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = String.valueOf(items.get(i));
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
        popup.setAnchorView(view);
        // The 220 width goes through Utility.convertPixelsToDP. A modal popup takes the touches
        // outside it.
        popup.setWidth(Utility.convertPixelsToDP(220, activity));
        popup.setModal(true);
        popup.setOnItemClickListener(new ItemClickDispatcher(activity, labels, 1));
        activity.menuPopup = popup;
        popup.show();
    }

    /** An action of the item's menu. */
    public static void onListItemClick(FeedDetailsView activity, String[] items, AdapterView<?> parent, View view, int position, long id) {
        if (activity.menuPopup != null)
            activity.menuPopup.dismiss();
        String item = items[position];
        Feed feed = activity.feed;
        // Menu picks are recognised by comparing their text with the string resources.
        if (item.equals(activity.getString(R.string.str_watch)) || item.equals(activity.getString(R.string.unwatch))) {
            // Both arguments are "N" when the item is watched and "Y" otherwise. The local flag is
            // flipped at once, without waiting for the server, so the next menu shows the other
            // label.
            RequestUtility.sendRequestForWatchUnwatchFeed(feed.isWatched ? "N" : "Y", feed.isWatched ? "N" : "Y", feed, activity);
            feed.isWatched = !feed.isWatched;
        } else if (item.equals(activity.getString(R.string.str_flag_content))) {
            UiUtility.handleFlagThisContent(activity, "0", null, activity.feedId, activity);
        } else if (item.equals(activity.getString(R.string.str_delete))) {
            // Deleting the item first asks for confirmation; only OK sends the request in
            // onDialogOptionClick.
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                    .setMessage(R.string.delete_feed_comments_attachment_dialog_txt)
                    .setPositiveButton(R.string.ok, new DialogClickDispatcher2(activity, 3))
                    .setNegativeButton(R.string.cancel_txt, (d, w) -> d.dismiss()).create();
            UiUtility.showThemeAlertDialog(dialog, activity, null);
        }
    }

    /** Delete of the item confirmed. */
    public static void onDialogOptionClick(FeedDetailsView activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The progress dialog stays up while the delete request is out.
        ProgressDialogHandler.show(activity, activity.getString(R.string.processing_str), true, false, "3");
        RequestUtility.sendDeleteFeedRequest(activity.feed, activity);
    }

    /** The action of a comment's dialog: like it, or delete one's own. */
    public static void onCommentDialogClick(FeedDetailsView activity, Comment comment, DialogInterface dialog, int which) {
        dialog.dismiss();
        // For someone else's comment only a like is possible, and only once; one's own comment is
        // deleted locally first and then on the server.
        if (!isMine(comment)) {
            if (!comment.iLiked)
                RequestUtility.sendLikeCommentRequest(comment, activity);
        } else {
            activity.feed.comments.remove(comment);
            activity.showComments();
            RequestUtility.sendDeleteCommentRequest(comment, activity, activity.feedId);
        }
    }

    /** A reply typed in a comment's reply box (parentId is the comment's id). */
    public static void onEditorButtonClick(FeedDetailsView activity, EditText editText, String parentId, View view) {
        String text = editText.getText().toString().trim();
        Comment parent = null;
        // The parent is found by scanning only the top-level comments; when ids repeat, the last
        // match wins.
        for (Comment comment : activity.feed.comments)
            if (comment.id.equals(parentId))
                parent = comment;
        // Empty text, or a parent not found among the top-level comments, sends nothing and leaves
        // the box open.
        if (text.isEmpty() || parent == null)
            return;
        Comment reply = new FeedCommentCreator().createComment(String.valueOf(--Constants.tempId), text, Engage.myFullName, "Android",
                String.valueOf(System.currentTimeMillis()), Engage.felixId, Engage.myUser != null ? Engage.myUser.imageUrl : "", false, 0, false);
        reply.parentID = parentId;
        // The reply is added to the parent's children before the request, so it shows at once.
        parent.childCommentList.add(reply);
        RequestUtility.sendReplyOnCommentRequest(text, activity.feedId, reply, parent, activity, "", "[]");
        editText.setText("");
        // replyBox is the box opened by onCommentClick, closed here once the reply is sent.
        activity.replyBox.dismiss();
        activity.showComments();
    }

    /** A dialog's close view. */
    public static void onDialogViewClick(FeedDetailsView activity, Dialog dialog, View view) {
        dialog.dismiss();
    }

    /** A dialog's link: the dialog closes and the link opens. */
    public static void handleDialogClick(FeedDetailsView activity, Dialog dialog, String url, View view) {
        dialog.dismiss();
        activity.openLink(url);
    }

    public static void onClickAction(FeedDetailsView activity, View view) {
        if (activity != null && activity.feed != null)
            activity.openLink(activity.feed.mLink);
    }

    /** The item's links and people, listed to open one. */
    public static void onItemsClick(FeedDetailsView activity, ArrayList<?> items, View view) {
        showPopupMenu(activity, items, view);
    }

    public static void onFeedActionClick(FeedDetailsView activity, View view) {
        onActionClick(activity, view);
    }

    public static void onReferenceClick(FeedDetailsView activity, MangoReferences reference, View view) {
        onClickAction(activity, view);
    }

    /** An approval's status: its subject and text. */
    public static void onApprovalActionClick(FeedDetailsView activity, ArrayList steps, ApprovalInfo info, View view) {
        // Subject and body are decoded and shown as HTML.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(Html.fromHtml(Utility.decodeTags(info.getSubject())))
                .setMessage(Html.fromHtml(Utility.decodeTags(info.getBody()))).setPositiveButton(R.string.ok, null).create();
        UiUtility.showThemeAlertDialog(dialog, activity, null);
    }

    /** An approval step: its approvers. */
    public static void onApprovalStepClick(FeedDetailsView activity, ArrayList users, ApprovalStep step, View view) {
        ArrayList<String> names = new ArrayList<>();
        // Approvers are listed one per line, with a non-empty approver comment after a blank line.
        // For example, users A and B with comment "ok" give "A\nB\n\nok".
        for (ApprovalUser user : step.getUser())
            names.add(user.getName());
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(step.getLabel())
                .setMessage(TextUtils.join("\n", names) + (step.getApprover_comment().isEmpty() ? "" : "\n\n" + step.getApprover_comment()))
                .setPositiveButton(R.string.ok, null).create();
        UiUtility.showThemeAlertDialog(dialog, activity, null);
    }

    public static void onApprovalUserClick(FeedDetailsView activity, ApprovalUser user, View view) {
        activity.openLink(user.getMlink());
    }

    /** The translate link: the item's text in the user's language, or back to the original. */
    public static void onActionClicked(FeedDetailsView activity, View view) {
        Feed feed = activity.feed;
        TextView label = activity.headerView.findViewById(R.id.translation_txt);
        // Going back to the original needs no request; the stored text is drawn again and the link
        // reads "see translation".
        if (feed.isShowingTranslatedlText) {
            feed.isShowingTranslatedlText = false;
            label.setText(R.string.str_see_translation);
            activity.showFeedText(feed.fullFeedMessage != null ? feed.fullFeedMessage : feed.feedMessage, activity.headerView.findViewById(R.id.feed_txt));
            return;
        }
        activity.headerView.findViewById(R.id.translation_action_progress).setVisibility(View.VISIBLE);
        // The short feedMessage is translated, from the item's locale to the user's; the progress
        // view shows until an answer comes.
        TranslateTextRequest request = new TranslateTextRequest().withText(feed.feedMessage)
                .withSourceLanguageCode(feed.feedMsgLocale).withTargetLanguageCode(activity.userLocale());
        // The call returns at once, and TranslationCallback receives the answer later.
        new AmazonTranslateAsyncClient(Utility.getTranslationInfo(activity)).translateTextAsync(request, new TranslationCallback(activity, activity.headerView));
    }

    /** Answer of the translation service, shown on the UI thread. */
    public static class TranslationCallback implements AsyncHandler<TranslateTextRequest, TranslateTextResult> {
        /**
         * The screen whose handler receives the result.
         */
        public final FeedDetailsView detailsView;
        /**
         * The view that holds the translation progress, hidden again when an error arrives.
         */
        public final View actionView;

        public TranslationCallback(FeedDetailsView detailsView, View actionView) {
            this.detailsView = detailsView;
            this.actionView = actionView;
        }

        @Override
        public void onSuccess(TranslateTextRequest request, TranslateTextResult result) {
            // The result goes to TranslationResultRunnable on the activity's handler after half a
            // second.
            detailsView.mHandler.postDelayed(new TranslationResultRunnable(this, result), 500);
        }

        @Override
        public void onError(Exception e) {
            Log.e("AWS Translate", "translation failed: " + e.getLocalizedMessage());
            // On failure only the progress view is hidden, on the handler's thread. The text and
            // isShowingTranslatedlText stay as they were.
            detailsView.mHandler.post(() -> actionView.findViewById(R.id.translation_action_progress).setVisibility(View.GONE));
        }
    }
}
