/*
 * Displays, posts to and acts on the comment thread of one document, identified by the "docId"
 * extra. Pages are fetched through RequestUtility.getDocumentComments. Replies arrive in
 * cacheModified, which edits the lists and posts Messages to mHandler, and handleUI applies those
 * Messages to the views; pushes and UIStale post to the same handler. The shared
 * Cache.tempCommentList holds the loaded thread and is copied into the local comments list that
 * the adapter shows. setupViews must run before showCommentsList2 or any click handler touches the
 * views, either from onCreate when PushService is already running or from onServiceStartCompleted.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.StringFormatter;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.DebugLogger;
import com.ms.engage.communication.FeedCommentCreator;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.expandablerecyclerview.Adapter.ExpandableRecyclerAdapterHelper;
import com.ms.engage.widget.expandablerecyclerview.OnExpandableItemClickListner;
import com.ms.engage.widget.reactions.ReactionView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class DocumentCommentListView extends EngageBaseActivity implements ExpandableListView.OnChildClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener,
        IPushListener, IPushNotifier, OnLoadMoreListener, OnExpandableItemClickListner, ReactionView.SelectedReactionListener {

    /**
     * Local list the adapter is bound to. It is rebuilt by copying Cache.tempCommentList after
     * fetches and pushes, and a newly posted comment is put into it directly before the server
     * answers.
     */
    private MModelVector<Comment> comments = new MModelVector<>();
    /**
     * Weak self-reference passed to helpers as context and listener. onDestroy clears it, and
     * after that every activityRef.get() call in this class returns null.
     */
    private WeakReference<DocumentCommentListView> activityRef;
    private final String logTag = "DocumentCommentListView";
    /**
     * Document id read from the "docId" extra. It is the target of every fetch, post and reaction
     * list, and gotPush compares pushed feed ids against it.
     */
    private String feedId;
    /**
     * Author id of the comment whose menu onParentClick last built. The delete entry is offered
     * only when it equals Engage.felixId.
     */
    private String selectedUserId;
    /**
     * Comment last tapped in the list. showActionsDialog, the like rollback in cacheModified and
     * the row refreshes in handleUI all read this field, so it must be set before any of them
     * runs.
     */
    private Comment selectedComment;
    /**
     * Links found in the tapped comment's text, rebuilt each time a menu opens. It stays null when
     * the text has no URL spans.
     */
    private List<String> urlList = null;
    /**
     * Confirmation dialog last built by showDeleteDialog or showDeleteDialogParent. onClick
     * dismisses it after either of its buttons is pressed.
     */
    Dialog deleteDialog;
    private boolean hasAttachments = false;
    /**
     * Filled by splitAttachments. Attachments with a repositoryType go in the first list and the
     * rest in the second, and each list decides whether its own menu entry is shown.
     */
    private final ArrayList<Attachment> attachmentsWithRepo = new ArrayList<>();
    private final ArrayList<Attachment> attachmentsWithoutRepo = new ArrayList<>();
    /**
     * Taken from the "canComment" extra, default true. It controls whether the compose bar appears
     * and is passed to the adapter on every bind.
     */
    boolean canComment;
    private CommentListExpandableRecyclerAdapter commentAdapter;
    private LinearLayout sendButtonLayout;
    private MentionPickerAdapter mentionAdapter;
    private EmptyRecyclerView commentsRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * When true, showCommentsList2 clears the cached thread and fetches page 1 again even though
     * comments are already shown. handleUI resets it once a fetch result has been applied.
     */
    private boolean isPostRefreshed = false;
    /**
     * Taken from the "postType" extra, -1 when absent. The adapter is built with the flag postType
     * != 4.
     */
    private int postType;
    private boolean isLatestServer;
    /**
     * Set once in onCreate from the stored server version. It switches the like action between a
     * single like and the reaction popup.
     */
    private boolean reactionsEnabled = false;
    /**
     * Popup built by handleAddReactionForDMReply. sendReaction dismisses it unconditionally, so a
     * reaction can only be sent after the popup has been created.
     */
    private RelativePopupWindow reactionPopup;
    /**
     * Size of the item list that generateParentChildItemList built from the latest fetched page.
     * bindCommentList uses it to pick a scroll position.
     */
    int commentCount;
    /**
     * Becomes true when a page is shorter than 20 items, or straight away on servers older than
     * 12.0. While it is false the adapter keeps its load-more header or footer.
     */
    private boolean isListComplete;
    /**
     * Assigned only in setupViews when canComment is true. The mention-search branch of
     * cacheModified checks it for null before using it.
     */
    private MentionMultiAutoCompleteTextView composeEditText;


    /**
     * Handles every click routed to this activity: the delete dialog's yes and no buttons, the
     * send and full-screen buttons, and the reaction buttons whose tags carry their target. The
     * three if-chains run independently. Any id that is not a reaction button, including the
     * delete and send buttons, therefore also reaches super.onClick after its own branch.
     */
    @Override
    public void onClick(View button) {
        Dialog dialog;
        if(button.getId() == R.id.signout_yes_btn_id) {
            // The tag is the Comment that showDeleteDialog or showDeleteDialogParent set on the
            // button.
            Comment comment = (Comment) button.getTag();
            // The progress dialog is keyed "1". cacheModified dismisses that same key when any
            // response arrives.
            ProgressDialogHandler.show(activityRef.get(), getString(R.string.processing_str), true, false, "1");
            RequestUtility.sendDeleteCommentRequest(comment, activityRef.get(), feedId);
            if(deleteDialog != null)
            {
                dialog = deleteDialog;
                dialog.dismiss();
            }
        } else if(button.getId() == R.id.signout_no_btn_id) {
            if(deleteDialog!=null)
            {
                dialog = deleteDialog;
                dialog.dismiss();
            }
        }

        if(button.getId() == R.id.send_btn_lyt) {
            //get text
            String textWithMentionLabels = UiUtility.getTextFromSpan(composeEditText.getText());

            // A placeholder comment appears at once with the user's own name, image and the
            // current time. Pre-decrementing the shared Constants.tempId gives each placeholder an
            // id different from the one before it. The send button carries this listener only
            // while the trimmed text is non-empty, so blank text never reaches this branch.
            Comment dummyComment = new FeedCommentCreator().createComment(String.valueOf(--Constants.tempId), textWithMentionLabels,
                    Engage.myFullName, "Android", String.valueOf(System.currentTimeMillis()),Engage.felixId, Engage.myUser.imageUrl, false, 0, false);
            dummyComment.msgContentType = "PLAIN"; // as the post's comments set it: its edit reads it

            // Placement follows the thread order: with "NTO" the newest comment goes to index 0,
            // otherwise to the end. tempCommentList gets the placeholder too, so later copies from
            // the cache keep it visible.
            if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                comments.insertElementAt(dummyComment, 0);
            } else {
                comments.add(dummyComment);
            }
            Cache.tempCommentList.add(dummyComment);
            bindCommentList(comments);

            // The placeholder is passed to the request together with the text. The field is then
            // cleared so the same text is not sent twice.
            RequestUtility.sendDocumentComment(activityRef.get(), feedId, textWithMentionLabels,
                    null, null, dummyComment, null, activityRef.get());
            composeEditText.setText("");
        } else if(button.getId() == R.id.fullScreen) {
            // Moves the draft to the full-screen composer and clears the field here. Request code
            // 1 lets onActivityResult recopy the cached thread if it has grown.
            Intent intent = new Intent(activityRef.get(), ShareScreen.class);
            intent.putExtra("docId", feedId);
            intent.putExtra("data", UiUtility.getTextFromSpan(composeEditText.getText()));
            intent.putExtra("shareValue", 207);
            intent.putExtra("fromReader", true);
            intent.putExtra("projectId", (String) null);
            isActivityPerformed = true;
            startActivityForResult(intent, 1);
            composeEditText.setText("");
        }

        // Action buttons in the reaction popup send a reaction. The icon views and the total-count
        // view open the member list, and the total count opens on the Like tab.
        if (button.getId() == R.id.reaction_like_action) {
            sendReaction(button, "Like");
        } else if (button.getId() == R.id.reaction_superlike_action) {
            sendReaction(button, "SuperLike");
        } else if (button.getId() == R.id.reaction_haha_action) {
            sendReaction(button, "Haha");
        } else if (button.getId() == R.id.reaction_yay_action) {
            sendReaction(button, "Yay");
        } else if (button.getId() == R.id.reaction_wow_action) {
            sendReaction(button, "Wow");
        } else if (button.getId() == R.id.reaction_sad_action) {
            sendReaction(button, "Sad");
        } else if (button.getId() == R.id.reaction_count_total || button.getId() == R.id.reaction_like_img) {
            openReactionList(button, "Like");
        } else if (button.getId() == R.id.reaction_superlike_img) {
            openReactionList(button, "SuperLike");
        } else if (button.getId() == R.id.reaction_haha_img) {
            openReactionList(button, "Haha");
        } else if (button.getId() == R.id.reaction_yay_img) {
            openReactionList(button, "Yay");
        } else if (button.getId() == R.id.reaction_wow_img) {
            openReactionList(button, "Wow");
        } else if (button.getId() == R.id.reaction_sad_img) {
            openReactionList(button, "Sad");
        } else
            super.onClick(button);
    }

    /**
     * Opens the member list for one reaction type. With a Comment tag it sets Cache.tempComment
     * and passes the comment id with "from" 1 and the comment's six counts in the fixed order
     * like, superlike, haha, yay, wow, sad. Without a tag it lists reactions on the document
     * itself by feedId. Both paths first clear Cache.likeList and Cache.allLikeList so the list
     * screen does not show earlier entries.
     */
    private void openReactionList(View v, String type) {
        if (v.getTag() != null) {
            Comment comment = (Comment) v.getTag();

            Cache.tempComment = comment;
            String commentId = comment.id;
            String feedId = this.feedId;

            Cache.likeList.clear();
            Cache.allLikeList.clear();

            Intent intent = new Intent(activityRef.get(), ListMemberReactionListView.class);
            intent.putExtra("feedId", feedId);
            intent.putExtra("commentId", commentId);
            // The helper takes the "type" and "from" pairs and returns the list that the counts
            // are appended to before it is put as "reactionCount".
            ArrayList<String> reactionCounts = ActivityResultHandler.putTwoExtras(intent, "type", type, "from", 1);

            reactionCounts.add(String.valueOf(comment.likeCount));
            reactionCounts.add(String.valueOf(comment.superlikeCount));
            reactionCounts.add(String.valueOf(comment.hahaCount));
            reactionCounts.add(String.valueOf(comment.yayCount));
            reactionCounts.add(String.valueOf(comment.wowCount));
            reactionCounts.add(String.valueOf(comment.sadCount));
            intent.putExtra("reactionCount", reactionCounts);
            intent.putExtra("inital_reaction_type", type);
            isActivityPerformed = true;
            startActivityForResult(intent, 4);
        } else {
            String feedId = this.feedId;
            Cache.likeList.clear();
            Cache.allLikeList.clear();
            Intent intent = new Intent(activityRef.get(), ListMemberReactionListView.class);
            intent.putExtra("feedId", feedId);
            intent.putExtra("type", type);
            intent.putExtra("from", 1);

            intent.putExtra("inital_reaction_type", type);
            isActivityPerformed = true;
            startActivityForResult(intent, 4);
        }
    }

    /**
     * The tag is a map with "feed", "type" and "comment" entries. Type "do" adds the reaction and
     * "undo" removes it; a non-null feed sends it for the feed, otherwise for the comment. Any
     * other type sends nothing but still dismisses the popup and redraws the list.
     */
    private void sendReaction(View v, String reaction) {

        HashMap<String, Object> data = (HashMap<String, Object>) v.getTag();
        Feed feed = (Feed) data.get("feed");
        String type = (String) data.get("type");
        Comment comment = (Comment) data.get("comment");
        reactionPopup.dismiss();
        if (type.equalsIgnoreCase("do")) {
            if (feed != null)
                RequestUtility.sendLikeFeedRequest(feed, activityRef.get(), reaction);
            else
                RequestUtility.sendReactionCommentRequest(comment, activityRef.get(), reaction);
        } else if (type.equalsIgnoreCase("undo")) {
            if (feed != null)
                RequestUtility.sendUndoLikeFeedRequest(feed, activityRef.get(), reaction);
            else
                RequestUtility.sendUndoReactionCommentRequest(comment, activityRef.get(), reaction);
        }

        // Redraws at once so the change shows before the server replies.
        if (commentAdapter != null)
            commentAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the weak reference before anything else, because every helper call below receives
     * activityRef.get().
     */
    @Override
    protected void onCreate(Bundle inState) {
        Log.d(logTag, "onCreate() - start");
        super.onCreate(inState);
        activityRef = new WeakReference<>(this);
        // Reactions are enabled unless comparing the stored "mangoapps_current_version" (default
        // "0.0") with "12.92" returns -1 or less.
        reactionsEnabled = StringFormatter.compareVersion(PulsePreferencesUtility.INSTANCE, activityRef.get(), "mangoapps_current_version", "0.0", "12.92") > -1;
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0)
            getResources().getDimensionPixelSize(statusBarHeightId);
        // Clears the comment shared with the reaction list screen so a stale one is not reused.
        Cache.tempComment = null;

        // Views are set up here only if the push service is already running. Otherwise
        // onServiceStartCompleted does it later, and until then refreshLayout stays null, so
        // onResume loads nothing.
        if (PushService.isRunning) {
            setupViews();
        }
        Log.d(logTag, "onCreate() - end");
    }

    /**
     * Inflates the layout and wires the toolbar, the optional post header, the compose bar and the
     * list from the launch extras.
     */
    private void setupViews() {
        Intent intent = getIntent();
        Log.d(logTag, "onCreate() - intent.getAction() :: " + intent.getAction());

        setContentView(R.layout.post_comment_list_layout);
        // Starts with an empty shared thread so comments from a document opened earlier are not
        // copied into this one.
        Cache.tempCommentList.clear();
        Toolbar headerBar = findViewById(R.id.headerBar);
        MAToolBar maToolBar = new MAToolBar(activityRef.get(), headerBar);
        maToolBar.setActivityName(getString(R.string.comments_str), activityRef.get(), true);
        // Navigation runs handleBack first so the comment count result is set before finish.
        headerBar.setNavigationOnClickListener(v -> {
            handleBack();
            finish();
        });
        Bundle extras = intent.getExtras();

        // Without extras there is no document id, so the screen closes. refreshLayout is never
        // assigned on this path.
        if (extras == null) {
            isActivityPerformed = true;
            finish();
            return;
        }

        // True only when Utility.isLatestServer returns 1. It gates the guest-user banner below.
        isLatestServer = Utility.isLatestServer(activityRef.get()) == 1;
        feedId = extras.getString("docId");
        final int noDataId = R.id.empty_list_label;
        ((TextView) findViewById(noDataId)).setText(getString(R.string.file_empty_text_hint));

        isPostRefreshed = extras.getBoolean("isPostRefreshed");

        postType = extras.getInt("postType", -1);

        // set post title if available
        String postTitle = extras.getString("title", "");
        // The header layout is shown only when both a title and a creator name are given. A title
        // without a name only sets the post_title text.
        if (postTitle.length() != 0) {
            String senderImageUrl = extras.getString("creatorImageURL");
            String senderName = extras.getString("creatorName", "");
            if (!senderName.isEmpty()) {
                findViewById(R.id.post_header_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.post_header_separator).setVisibility(View.VISIBLE);
                SimpleDraweeView senderImageView = findViewById(R.id.sender_profile_img);
                // Photo shape 2 turns the sender image into a circle, but only when the hierarchy
                // already has rounding params to change.
                if (Utility.getPhotoShape(activityRef.get()) == 2) {
                    RoundingParams rounded = senderImageView.getHierarchy().getRoundingParams();
                    if (rounded != null) {
                        rounded.setRoundAsCircle(true);
                        senderImageView.getHierarchy().setRoundingParams(rounded);
                    }
                }
                senderImageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activityRef.get(), senderName));

                // A missing, empty or default photo URL loads Uri.EMPTY, so the name-based
                // placeholder stays visible.
                senderImageView.setImageURI((senderImageUrl != null && !senderImageUrl.isEmpty() && !Utility.isDefaultPhoto(senderImageUrl)) ? Uri.parse(senderImageUrl) : Uri.EMPTY);
            }
            ((TextView) findViewById(R.id.post_title)).setText(postTitle);
        }

        // find out whether current viewing user can comment or not
        canComment = extras.getBoolean("canComment", true);
        // Only users who can comment get the compose bar. The guest banner inside it is shown to
        // non-guest users on latest servers when the looked-up project has guest users.
        if (canComment) {
            View guestUserInfoContainer = findViewById(R.id.guest_user_team_info_container);
            if (!Engage.isGuestUser && isLatestServer) {//show guest users view
                MATeamsCache.getInstance();
                // The project is looked up with a null id in the teams cache, and then in the
                // search list if the first lookup finds nothing.
                Project project = MATeamsCache.getProject(null);
                if (project == null)
                    project = MATeamsCache.getProjectFromSearchList(null);
                if (project != null && project.hasGuestUsers) {
                    guestUserInfoContainer.setVisibility(View.VISIBLE);
                    String text = getString(R.string.this_team);
                    // Falls back to the this_team string when the project has no name.
                    if (project.name != null && !project.name.isEmpty()) {
                        text = project.name;
                    }
                    ((TextView) guestUserInfoContainer.findViewById(R.id.guest_team_info_view)).setText(String.format(getString(R.string.str_has_guest_users), text));
                } else {
                    guestUserInfoContainer.setVisibility(View.GONE);
                }
            } else {
                guestUserInfoContainer.setVisibility(View.GONE);
            }

            findViewById(R.id.bottom_comment_layout).setVisibility(View.VISIBLE);

            sendButtonLayout = findViewById(R.id.send_btn_lyt);
            MAThemeUtil.INSTANCE.setChatBtnThemeColor(activityRef.get(), sendButtonLayout);

            ((TextView) findViewById(R.id.send_txt)).setTextColor(MAThemeUtil.INSTANCE.getButtonTextColor(activityRef.get()));

            TextView fullScreenBtn = findViewById(R.id.fullScreen);
            fullScreenBtn.setOnClickListener(activityRef.get());
            fullScreenBtn.setVisibility(View.VISIBLE);
            MAThemeUtil.INSTANCE.setTextViewThemeColor(fullScreenBtn);

            composeEditText = findViewById(R.id.compose_message_edit_text);
            composeEditText.setVisibility(View.VISIBLE);

            // Caps the compose field at 8 visible lines.
            composeEditText.setMaxLines(8);
            composeEditText.setBackground(activityRef.get().getResources().getDrawable(R.drawable.chat_msg_grey_rounded_bg));
            MAThemeUtil.INSTANCE.setEdittextCursorDrawable(composeEditText);
            // The plain message field in the shared layout is hidden, and the mention-aware field
            // takes its place.
            View chatEditTextView = findViewById(R.id.message_edit_text);
            chatEditTextView.setVisibility(View.GONE);

            composeEditText.setText("");
            composeEditText.setHint(R.string.leave_a_comment);

            composeEditText.requestFocus();
            composeEditText.setComposeView(false);

            // set dropdown adapter
            ArrayList<EngageUser> arrayListContacts = new ArrayList<>();
            // The mention adapter starts with no contacts. handleUI fills it when a mention-search
            // response matches the current filter.
            mentionAdapter = new MentionPickerAdapter(this, arrayListContacts, R.layout.mention_item_layout, composeEditText, activityRef.get(), composeEditText.getClickListener());
            composeEditText.setAdapter(mentionAdapter);
            // Focus and touch both bring up the keyboard. The touch listener returns false so the
            // field still handles the touch normally.
            composeEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus)
                    KUtility.INSTANCE.showKeyboard(composeEditText);
            });

            composeEditText.setOnTouchListener((v, event) -> {
                KUtility.INSTANCE.showKeyboard(composeEditText);
                return false;
            });

            // Both callbacks apply the same rule. Trimmed text of length zero deselects the send
            // button and removes its listener, so "   " cannot be sent, while any visible
            // character attaches onClick again.
            composeEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (composeEditText.getText().toString().trim().length() == 0) {
                        sendButtonLayout.setSelected(false);
                        sendButtonLayout.setOnClickListener(null);
                    } else {
                        sendButtonLayout.setSelected(true);
                        sendButtonLayout.setOnClickListener(activityRef.get());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (composeEditText.getText().toString().trim().length() == 0) {
                        sendButtonLayout.setSelected(false);
                        sendButtonLayout.setOnClickListener(null);
                    } else {
                        sendButtonLayout.setSelected(true);
                        sendButtonLayout.setOnClickListener(activityRef.get());
                    }
                }
            });

        } else
            findViewById(R.id.bottom_comment_layout).setVisibility(View.GONE);
        findViewById(R.id.fullScreen).setVisibility(View.VISIBLE);
        // The refresh layout and the list are wired for every user. onResume treats a non-null
        // refreshLayout as the sign that this setup ran.
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        commentsRecyclerView = findViewById(R.id.comments_recycler_id);
        UiUtility.setSwipeRefreshLayoutColor(refreshLayout, activityRef.get());
        refreshLayout.setOnRefreshListener(this);
        UiUtility.setRecyclerDecoration(commentsRecyclerView, noDataId, activityRef.get(), null);
    }

    /**
     * Called with a request type when cached data changes. The cached thread replaces the local
     * list when it is non-empty and either the type is 8 or the sizes differ, for example 5 cached
     * against 4 shown, and the message then rebinds. Otherwise type 403 rebinds, 123 and 219
     * refresh the selected comment's row, and any other type also rebinds. All messages go through
     * mHandler so that handleUI updates the views.
     */
    @Override
    public void UIStale(int requestType) {
        Message obj;

        if (comments != null && !Cache.tempCommentList.isEmpty() && (requestType == 8 || comments.size() != Cache.tempCommentList.size())) {
            comments.clear();
            comments.addAll(Cache.tempCommentList);
            obj = mHandler.obtainMessage(2, -129, -129);
        } else {
            if (requestType == 403) {
                obj = mHandler.obtainMessage(2, 403, 403);
            } else if (requestType == 123 || requestType == 219) {
                obj = mHandler.obtainMessage(2, requestType, requestType);
            } else {
                obj = mHandler.obtainMessage(2, -129, -129);
            }
        }
        mHandler.sendMessage(obj);
    }

    /**
     * Response handler for the requests this screen sends. The base class runs first, and the
     * progress dialog keyed "1" closes on every response. The rest runs only when the base class
     * did not handle the response: it sorts errors and successes by request type, edits the lists
     * here and posts a Message for handleUI.
     */
    @Override
    public MResponse cacheModified(MTransaction mt) {
        MResponse mq = super.cacheModified(mt);
        int requestType = mt.requestType;
        ProgressDialogHandler.dismiss(activityRef.get(), "1");
        if (mq.isHandled == false) {
            Message msg = null;
            if (mq.isError) {
                String errString = mq.errorString;
                boolean registerFlag = false;

                if (requestType == 33) {
                    try {
                        Comment commentToDelete = null;
                        // Request type 33 carries a map in extraInfo, and a comment stored under
                        // "dummyComment" is removed from both lists by its id. The cast sits
                        // inside the try, so an extraInfo of another shape is logged instead of
                        // stopping the handler.
                        if (((HashMap<String, Object>) mt.extraInfo).containsKey("dummyComment")) {
                            commentToDelete = (Comment) ((HashMap<String, Object>) mt.extraInfo).get("dummyComment");
                        }
                        if (commentToDelete != null) {
                            comments.remove(commentToDelete.id);
                            Cache.tempCommentList.remove(commentToDelete.id);
                            registerFlag = true;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    HashMap<String, Object> resultData = new HashMap<>();
                    resultData.clear();
                    resultData.put("errString", errString);
                    resultData.put("registerFlag", registerFlag);
                    // A message with what 1, arg2 4 and a map payload goes to the map branch of
                    // handleUI, which shows errString and redraws.
                    msg = mHandler.obtainMessage(1, requestType, 4, resultData);
                } else if (requestType == 123) {
                    // Undoes the local like on the selected comment by clearing the flag and
                    // lowering the count by one. handleUI then rebinds and shows the error.
                    selectedComment.iLiked = false;
                    selectedComment.likeCount = selectedComment.likeCount - 1;
                    HashMap<String, Object> resultData = new HashMap<>();
                    resultData.clear();
                    resultData.put("errString", errString);
                    resultData.put("feed", null);
                    msg = mHandler.obtainMessage(1, requestType, 4, resultData);
                } else if (requestType == 667) {
                    ProgressDialogHandler.dismiss(activityRef.get(), "1");
                    String error = getString(R.string.feed_details_unavailable);
                    if (!(errString == null || errString.length() <= 0)) {
                        error = errString;
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 1, 1, error));
                    // A "FEED_FLAGGED" status also posts the list-refresh message.
                    if (mq.response.get("status") != null && mq.response.get("status").equals("FEED_FLAGGED")) {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3));
                        return mq;
                    }
                    return mq;
                } else {
                    msg = mHandler.obtainMessage(1, requestType, 4, errString);
                }
            } else if (requestType == 9) {
                // Type 9 carries the removed item's id as extraInfo. The item is dropped from both
                // lists before the refresh message is posted.
                String postId = (String) mt.extraInfo;
                if (postId != null) {
                    comments.remove(postId);
                    Cache.tempCommentList.remove(postId);
                }
                msg = mHandler.obtainMessage(1, requestType, 3);
            } else if (requestType == 33) {
                // A successful 33 posts what 1, arg1 3, arg2 3, which handleUI treats as a list
                // refresh.
                msg = mHandler.obtainMessage(1, 3, 3);
            } else if (requestType == 667) {
                ProgressDialogHandler.dismiss(activityRef.get(), "1");
                // A successful 667 removes the comment held in extraInfo and sets result code 101
                // for the caller. It passes data.success.message, or an empty string, along with
                // the refresh message.
                Comment comm = (Comment) mt.extraInfo;
                if (comm != null) {
                    comments.remove(comm.id);
                    Cache.tempCommentList.remove(comm.id);
                }
                setResult(101);
                HashMap<String, Object> result = (HashMap<String, Object>) mt.mResponse.response.get("data");
                String message = "";
                if (result != null && result.containsKey("success")) {
                    message = "" + ((HashMap) result.get("success")).get("message");
                }
                msg = mHandler.obtainMessage(1, requestType, 3, message);
            } else if (requestType == 370) {
                Log.d(logTag, "gotResponse() - response :: " + mt.mResponse.response);
                // Type 370 is counted only when the response's error_code is "200". Any other
                // value goes to showNoCommentsMessage.
                if (mt.mResponse.response.containsKey("error_code") && mt.mResponse.response.get("error_code").equals("200")) {
                    ArrayList commentsArrayList = (ArrayList) ((HashMap<String, Object>) mt.extraInfo).get("comments");
                    commentCount = ExpandableRecyclerAdapterHelper.generateParentChildItemList(commentsArrayList).size();

                    int totalCommentCount = 0;
                    Object countObject = ((HashMap<String, Object>) mt.extraInfo).get("totalCommentCount");
                    if (countObject != null) {
                        totalCommentCount = (int) countObject;
                    }
                    Log.e(logTag, "handleCommentsResponse: " + commentCount);

                    // On servers at 12.0 or later, paging goes on until a short page arrives. For
                    // example, 12 items end it and 20 keep the load-more row, and the -131 message
                    // then removes that row. Older servers are treated as complete after one
                    // response.
                    boolean isCurrentUserVersionHigherEqualThan12_0 = StringFormatter.compareVersion(PulsePreferencesUtility.INSTANCE, activityRef.get(), "mangoapps_current_version", "0.0", "12.0") >= 0;
                    if (isCurrentUserVersionHigherEqualThan12_0) {
                        // a page with fewer than 20 items is the last one
                        if (commentCount < 20) {
                            isListComplete = true;
                            Message message = mHandler.obtainMessage(2, -131, -131);
                            mHandler.sendMessage(message);
                        }
                    } else
                        isListComplete = true;

                    // The local list is replaced with the cached thread, which this handler does
                    // not fill itself.
                    comments.clear();
                    comments.addAll(Cache.tempCommentList);
                    if (comments != null) {
                        msg = mHandler.obtainMessage(1, 3, 3);
                    }
                } else {
                    showNoCommentsMessage();
                }
            } else if (requestType == 290) {
                // Mention-search responses are applied only when their searchString equals the
                // filter's current constraint, ignoring case. A late reply for "jo" is therefore
                // dropped once the user has typed "joh".
                String searchString = (String) ((HashMap<String, Object>) mt.extraInfo).get("searchString");
                if (composeEditText != null && composeEditText.getAdapter() != null
                        && ((MentionPickerAdapter) composeEditText.getAdapter()).contactFilter != null) {
                    CharSequence constraint = ((MentionPickerAdapter) composeEditText.getAdapter()).contactFilter.currentConstraint;
                    if (constraint != null && searchString.equalsIgnoreCase(constraint.toString())) {
                        msg = mHandler.obtainMessage(1, requestType, 3);
                    }
                }
            }
            if (msg != null) {
                mHandler.sendMessage(msg);
            }
        }
        return mq;
    }


    @Override
    public void gotPush(Transaction t) {
    }


    @Override
    public void gotRawIM(String s) {
    }

    /**
     * Registers for push callbacks while the screen is visible, and onStop unregisters.
     * onServiceStartCompleted also registers, for the case where the service was not running at
     * onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logTag, "onStart() - start() ");
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.registerPushNotifier(activityRef.get());
        }
        Log.d(logTag, "onStart() - end() ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(logTag, " onStop() - start() ");
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.unRegisterPushNotifier(activityRef.get());
        }
        Log.d(logTag, " onStop() - end() ");
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Back runs handleBack before the default handling closes the screen, so the count result is
     * set in time. Search only marks isActivityPerformed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        CacheLogger.logInt("onKeyDown() - start ", keyCode, logTag);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            isActivityPerformed = true;
        }
        Log.d(logTag, "onKeyDown() - end");
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Error codes MSSUB_001, MSSUB_002, ERR_001 and ERR_002 show the push's text through arg1
     * -138. Pushes with pushType 3 or 4 rebind the list when their feedId matches this document,
     * and other push types return early.
     */
    @Override
    public void gotPush(HashMap data) {
        DebugLogger.logMap("gotPush - begin -", data, logTag);
        if (data != null && data.size() > 0) {
            if (data.containsKey("code")) {
                String errType = (String) data.get("code");
                if (errType.equals("MSSUB_001") || errType.equals("MSSUB_002") || errType.equals("ERR_001") || errType.equals("ERR_002")) {
                    String errString = (String) data.get("text");
                    Message msg = mHandler.obtainMessage(2, -138, -138, errString);
                    mHandler.sendMessage(msg);
                }
            } else if (data.containsKey("pushType")) {
                // Every push that has a pushType resets Engage.autoLoginCounter, even one that is
                // then ignored.
                Engage.autoLoginCounter = 0;
                int push_type = (Integer) data.get("pushType");
                if (push_type == 3) {
                    Objects.toString(data.get("feedId"));
                } else if (push_type != 4) {
                    return;
                }
                // Concatenation turns the pushed id into a string, so an Integer 55 matches feedId
                // "55". A missing id becomes "null" and does not match a real id.
                String thisFeedId = "" + data.get("feedId");
                if (feedId.equals(thisFeedId) && data.size() > 0) {
                    Message msg = mHandler.obtainMessage(2, -129, -129);
                    mHandler.sendMessage(msg);
                }

            }
        }
    }

    /**
     * Shows or fetches the thread each time the screen comes back, but only once setupViews has
     * assigned refreshLayout.
     */
    @Override
    protected void onResume() {
        Log.d(logTag, "onResume() - start() ");
        super.onResume();
        if (refreshLayout != null)
            showCommentsList2();
        Log.d(logTag, "onResume() - end() ");
    }

    /**
     * After this, any late callback that calls activityRef.get() gets null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(logTag, " onDestroy() - start() ");
        activityRef.clear();
        Log.d(logTag, " onDestroy() - end() ");
    }

    /**
     * With a network, setting isPostRefreshed makes showCommentsList2 clear the cache and fetch
     * page 1 even when comments are shown. Without a network the spinner stops at once, since no
     * response would come to stop it.
     */
    @Override
    public void onRefresh() {
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            isPostRefreshed = true;
            showCommentsList2();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, " onPause() - start() ");
        Log.d(logTag, " onPause() - end() ");
    }

    /**
     * When nothing is shown, the empty state appears. When comments are already on screen they
     * stay, and a no_comments_avialable toast is sent through what -1 instead.
     */
    private void showNoCommentsMessage() {
        Message msg;
        if (comments.size() == 0) {
            msg = mHandler.obtainMessage(2, 4, 4);
        } else {
            msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.no_comments_avialable));
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Applies the Messages posted by cacheModified, UIStale, gotPush and showNoCommentsMessage on
     * the handler's thread. For what 1, a request result, arg2 chooses the branch (3 success, 4
     * error) and arg1 holds the request type. For what 2, arg1 alone chooses the branch.
     */
    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {
            case 1:
                switch (msg.arg2) {
                    case 3:
                        // Cleared before showCommentsList2 so that call only binds and does not
                        // start another fetch.
                        isPostRefreshed = false;
                        if (!comments.isEmpty()) {
                            showCommentsList2();
                        } else {
                            showEmptyState();
                        }
                        // Stops the pull-to-refresh spinner whatever the outcome.
                        refreshLayout.setRefreshing(false);

                        // After a matching mention search, filtering is switched off and the
                        // dropdown gets colleagues and teams from the search caches.
                        if (msg.arg1 == 290) {
                            if (mentionAdapter != null) {
                                if (mentionAdapter.contactFilter != null)
                                    mentionAdapter.contactFilter.isFilteringON = false;
                                mentionAdapter.setContactList(MentionMultiAutoCompleteTextView.getAllMentionModel(MAColleaguesCache.searchColleaguesList, new Vector<>(MATeamsCache.searchProjectsList), activityRef.get()));
                            }
                        }
                        break;
                    case 4:
                        Object payload = msg.obj;
                        // Map payloads come from the 33 and 123 error paths. A plain string
                        // payload is an error text, and that branch also hides the large progress
                        // view.
                        if (payload instanceof HashMap<?, ?>) {
                            switch (msg.arg1) {
                                case 33:
                                    String errorString = (String) ((HashMap<?, ?>) payload).get("errString");
                                    boolean registerFlag = ((Boolean) ((HashMap<?, ?>) payload).get("registerFlag")).booleanValue();
                                    if (errorString != null && errorString.trim().length() > 0) {
                                        MAToast.makeText(activityRef.get(), errorString, Toast.LENGTH_SHORT);
                                    }
                                    if (commentAdapter != null)
                                        commentAdapter.notifyDataSetChanged();
                                    break;
                                case 123:
                                    String errString = (String) ((HashMap<?, ?>) payload).get("errString");
                                    bindCommentList(comments);
                                    if (errString != null && errString.trim().length() > 0) {
                                        MAToast.makeText(activityRef.get(), errString, Toast.LENGTH_SHORT);
                                    }
                                    break;
                            }

                        } else {
                            findViewById(R.id.post_progress_large).setVisibility(View.GONE);
                            String errorText = (String) msg.obj;
                            if (errorText != null && errorText.trim().length() > 0) {
                                MAToast.makeText(activityRef.get(), errorText, Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
                break;
            case 2:

                switch (msg.arg1) {
                    case 403:
                        bindCommentList(comments);
                        break;
                    case 4:
                        showEmptyState();
                        break;
                    case -138:
                        if (msg.obj != null)
                            MAToast.makeText(activityRef.get(), (String) msg.obj, Toast.LENGTH_SHORT);
                        break;
                    case -129:
                        bindCommentList(comments);
                        break;
                    case 123:
                    case 219:
                        if (commentAdapter != null && selectedComment != null)
                            commentAdapter.notifyItemByCommentID(selectedComment.id);
                        break;
                    // Removes the load-more row once the last page is in: the footer in "NTO"
                    // order, the header otherwise, matching where bindCommentList put it.
                    case -131:
                        if (commentAdapter != null && isListComplete) {
                            if (Engage.commentsOrder.equalsIgnoreCase("NTO"))
                                commentAdapter.setFooter(false);
                            else
                                commentAdapter.setHeader(false);
                            commentAdapter.notifyDataSetChanged();
                        }
                        break;
                }

                break;
        }

    }

    /**
     * Handles taps on a top-level comment's row. The like, edit, delete, reply and flag views act
     * directly, and any other tap builds an action menu from what the comment allows.
     * selectedComment is set first because the dialogs and handleUI read it later.
     */
    @Override
    public void onParentClick(Object item, int viewId, View anchor) {
        Comment comment = (Comment) item;
        selectedComment = comment;
        if (viewId == R.id.comment_like_txt) {
            // Without reactions a like is sent only once. With reactions the popup opens at the
            // tapped view.
            if (!reactionsEnabled) {
                if (!comment.iLiked) {
                    likeComment(comment);
                }
            } else
                handleAddReactionForDMReply(comment, anchor);
        } else if(viewId == R.id.comment_edit_txt) {
            handleEditComment(comment);
        } else if(viewId == R.id.comment_delete_txt) {
            showDeleteDialog(comment);
        } else if (viewId == R.id.comment_reply_txt) {
            // Reply opens the composer with shareValue 207 and the parent's id in "commentId", and
            // leaves "feedId" empty.
            Intent atIntent = new Intent(activityRef.get(), ShareScreen.class);
            atIntent.putExtra("docId", feedId);
            atIntent.putExtra("shareValue", 207);
            atIntent.putExtra("feedId", "");
            atIntent.putExtra("commentId", selectedComment.id);
            atIntent.putExtra("data", "");
            atIntent.putExtra("projectId", (String) null);
            isActivityPerformed = true;
            startActivity(atIntent);

        } else if(viewId == R.id.comment_flag_txt) {
            UiUtility.handleFlagThisContent(activityRef.get(), "1", selectedComment, "", activityRef.get());
        } else {
            TextView commentText;
            Vector<Object> actionList = new Vector<>();
            urlList = null;
            try {
                selectedComment = comment;
                if (comment != null) {
                    selectedUserId = comment.fromUserId;
                    commentText = anchor.findViewById(R.id.comment_txt);
                    // Links come from the URL spans on the rendered comment text inside the tapped
                    // row, not from the raw message.
                    URLSpan spans[] = commentText.getUrls();
                    collectUrls(spans);

                    if (comment.attachments != null && comment.attachments.size() > 0) {
                        hasAttachments = true;
                    } else {
                        hasAttachments = false;
                    }
                }

                // Menu rules: Like when reactions are off and the comment is not yet liked; Edit
                // for the user's own non-system comment; View likes when reactions are off and
                // someone has liked it; View link when URLs were found; attachment entries by
                // repository kind; Delete for the user's own comment. For example, the user's own
                // comment with reactions on and no links gives Edit and Delete, so the dialog
                // opens.
                if (comment != null) {
                    if (!reactionsEnabled && !comment.iLiked) {
                        actionList.add(getString(R.string.str_like));
                    }
                    if (!comment.isSystem && comment.fromUserId.equals(Engage.felixId)) {
                        actionList.add(getString(R.string.str_edit));
                    }
                    if (!reactionsEnabled && comment.likeCount != 0) {
                        actionList.add(getString(R.string.str_view_like));
                    }

                    // add the string in list
                    if (urlList != null && urlList.size() > 0) {
                        actionList.add(getString(R.string.str_view_link));
                    }
                    if (hasAttachments) {
                        splitAttachments(comment.attachments);

                        if (attachmentsWithoutRepo.size() != 0) {
                            actionList.add(getString(R.string.str_view_attachments));
                        }
                        if (attachmentsWithRepo.size() != 0) {
                            actionList.add(getString(R.string.str_view_file_references));
                        }
                    }
                    if (selectedUserId != null && selectedUserId.equals(Engage.felixId)) {
                        actionList.add(getString(R.string.str_delete_comment));
                    }
                    String[] stringArray = new String[actionList.size()];
                    stringArray = actionList.toArray(stringArray);
                    // A single entry is acted on without a dialog, but only for link, delete and
                    // view likes. For example, another user's comment holding one link opens that
                    // link at once, while a lone Like, Edit or attachment entry does nothing.
                    if (stringArray.length > 1) {
                        showActionsDialog(stringArray);
                    } else if (stringArray.length == 1) {
                        if (this.getString(R.string.str_view_link).equals(stringArray[0])) {
                            openLink();
                        } else if (this.getString(R.string.str_delete_comment).equals(stringArray[0]) || getString(R.string.str_delete_answer).equals(stringArray[0])) {
                            showDeleteDialog(comment);
                        } else if (this.getString(R.string.str_view_like).equals(stringArray[0])) {
                            showLikeList(comment);
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure while building the menu, such as a row without comment_txt, is
                // logged and the tap does nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * The row is redrawn right after the request is sent, without waiting for the reply.
     */
    private void likeComment(Comment comment) {
        RequestUtility.sendLikeCommentRequest(comment, activityRef.get());
        if (commentAdapter != null)
            commentAdapter.notifyItemByCommentID(comment.id);
    }

    /**
     * Two or more links open a chooser titled select_str and a single link opens directly. A null
     * list does nothing.
     */
    private void openLink() {
        String linkTitle;
        if (urlList != null) {
            if (urlList.size() > 1) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityRef.get(), R.style.AppCompatAlertDialogStyle);
                linkTitle = getString(R.string.select_str);
                dialogBuilder.setTitle(getString(R.string.select_str));
                dialogBuilder.setItems(urlList.toArray(new CharSequence[urlList.size()]), (dialog, which) -> openLinkAt(which));
                AlertDialog alertDialog = dialogBuilder.create();
                UiUtility.showThemeAlertDialog(alertDialog, activityRef.get(), linkTitle);
            } else {
                openLinkAt(0);
            }
        }
    }

    /**
     * Opens the link at the given index in LinkShare, going through this class's overridden
     * startActivity.
     */
    private void openLinkAt(int which) {
        if (urlList != null && urlList.size() > 0) {
            Intent a = new Intent(activityRef.get(), LinkShare.class);
            a.putExtra("link", urlList.get(which));
            isActivityPerformed = true;
            startActivity(a);
        }
    }

    /**
     * Handles taps on reply rows. The like, edit, delete and flag views act directly, and any
     * other tap opens the reply menu. Delete goes through showDeleteDialogParent, which words the
     * prompt for a reply when parentID is not "-1".
     */
    @Override
    public void onChildClick(Object item, int viewId, View anchor) {
        Comment comment = (Comment) item;
        selectedComment = comment;
        if (viewId == R.id.comment_like_txt) {
            if (reactionsEnabled)
                handleAddReactionForDMReply(comment, anchor);
            else if (!comment.iLiked)
                likeComment(comment);
        } else if(viewId == R.id.comment_edit_txt) {
            handleEditComment(comment);
        } else if (viewId == R.id.comment_delete_txt) {
            showDeleteDialogParent(comment);
        } else if (viewId == R.id.comment_flag_txt) {
            UiUtility.handleFlagThisContent(activityRef.get(), "1", selectedComment, "", activityRef.get());
        } else {
            showChildCommentMenu(comment, anchor);
        }
    }

    /**
     * ExpandableListView callback that looks up the parent in Cache.tempCommentList by
     * groupPosition, so it relies on that list matching the group order on screen. The reply at
     * childPosition is liked, edited, deleted or given its menu. Returning false leaves the click
     * unconsumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long expandableItemId) {
        if (groupPosition != -1) {
            // The size check keeps childPosition within the parent's replies.
            if (Cache.tempCommentList.get(groupPosition).childCommentList.size() > childPosition) {
                selectedComment = Cache.tempCommentList.get(groupPosition);

                if (view.getId() == R.id.comment_like_txt) {
                    if (selectedComment.childCommentList != null && selectedComment.childCommentList.size() > 0) {
                        Comment childComment = selectedComment.childCommentList.get(childPosition);
                        if (!childComment.iLiked) {
                            likeComment(childComment);
                        }
                    }
                } else if(view.getId() == R.id.comment_edit_txt) {
                    if (selectedComment.childCommentList != null && selectedComment.childCommentList.size() > 0) {
                        Comment childComment = selectedComment.childCommentList.get(childPosition);
                        handleEditComment(childComment);
                    }
                } else if(view.getId() == R.id.comment_delete_txt) {
                    if (selectedComment.childCommentList != null && selectedComment.childCommentList.size() > 0) {
                        Comment deleteComment = selectedComment.childCommentList.get(childPosition);
                        showDeleteDialogParent(deleteComment);
                    }
                } else {
                    showChildCommentMenu(Cache.tempCommentList.get(groupPosition).childCommentList.get(childPosition), view);
                }
            }
        }
        return false;
    }

    /**
     * Opens the member list for a comment's likes with "from" 0 and the parent id, plus the six
     * reaction counts in the same order openReactionList uses. Nothing opens if Cache.likeList is
     * null.
     */
    private void showLikeList(Comment selectedComment) {
        if (Cache.likeList != null) {
            Cache.likeList.clear();
        } else
            return;
        Intent intent = new Intent(activityRef.get(), ListMemberReactionListView.class);
        String commentId = selectedComment.id;
        intent.putExtra("commentId", commentId);
        intent.putExtra("feedId", feedId);
        ArrayList<String> reactionCounts = ActivityResultHandler.putTwoExtras(intent, "parentCommentId", selectedComment.parentID, "from", 0);

        reactionCounts.add(String.valueOf(selectedComment.likeCount));
        reactionCounts.add(String.valueOf(selectedComment.superlikeCount));
        reactionCounts.add(String.valueOf(selectedComment.hahaCount));
        reactionCounts.add(String.valueOf(selectedComment.yayCount));
        reactionCounts.add(String.valueOf(selectedComment.wowCount));
        reactionCounts.add(String.valueOf(selectedComment.sadCount));
        intent.putExtra("reactionCount", reactionCounts);
        isActivityPerformed = true;
        activityRef.get().startActivity(intent);
    }

    private void collectUrls(URLSpan[] spans) {
        int count = spans.length;
        if (count > 0) {
            urlList = new ArrayList<>();
            for (URLSpan span : spans) {
                String url = span.getURL();
                if (url.contains("http")) {
                    // web links are kept as they are
                } else if (url.contains("tel") || url.contains("mailto")) {
                    url = url.split(":")[1];
                } else {
                    continue;
                }
                urlList.add(url);
            }
        }
    }

    /**
     * Builds the reply menu with the same rules as the parent menu, except that there are no
     * attachment entries and the user's own replies get Delete reply. Unlike the parent menu, even
     * a single entry is shown in a dialog, and an empty list shows nothing.
     */
    private void showChildCommentMenu(Comment childComment, View anchor) {
        TextView commentText;
        Vector<Object> actionList = new Vector<>();
        urlList = null;
        try {
            if (childComment != null) {
                commentText = anchor.findViewById(R.id.comment_txt);
                URLSpan spans[] = commentText.getUrls();
                collectUrls(spans);
            }

            if (childComment != null) {
                if (!reactionsEnabled && !childComment.iLiked) {
                    actionList.add(getString(R.string.str_like));
                }
                if (!childComment.isSystem && childComment.fromUserId.equals(Engage.felixId)) {
                    actionList.add(getString(R.string.str_edit));
                }
                if (!reactionsEnabled && childComment.likeCount != 0) {
                    actionList.add(getString(R.string.str_view_like));
                }
                if (urlList != null && urlList.size() > 0)
                    actionList.add(getString(R.string.str_view_link));

                if (childComment.fromUserId != null && childComment.fromUserId.equals(Engage.felixId))
                    actionList.add(getString(R.string.str_delete_reply));

                String[] stringArray = new String[actionList.size()];
                stringArray = actionList.toArray(stringArray);
                if (stringArray.length != 0) {
                    showReplyActionsDialog(stringArray, childComment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The prompt depends on the comment: reply wording when parentID is not "-1", answer wording
     * when commentType is 1, otherwise the plain question. Both dialog buttons are tagged with the
     * comment so onClick can read it from the yes button.
     */
    private void showDeleteDialogParent(Comment deleteComment) {
        String msg;
        if (!deleteComment.parentID.equals("-1")) {
            msg = getString(R.string.delete_alert_are_you_sure_you) + ' ' + getString(R.string.reply).toLowerCase() + '?';
        } else {
            if (deleteComment.commentType == 1) {
                msg = getString(R.string.delete_alert_are_you_sure_you) + ' ' + getString(R.string.str_one_answer).toLowerCase() + '?';
            } else {
                msg = getString(R.string.delete_alert_are_you_sure_you);
            }
        }

        deleteDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), getString(R.string.str_delete), msg);
        deleteDialog.setTitle(R.string.str_delete);
        deleteDialog.findViewById(R.id.signout_yes_btn_id).setTag(deleteComment);
        deleteDialog.findViewById(R.id.signout_no_btn_id).setTag(deleteComment);
        deleteDialog.setCancelable(true);
        deleteDialog.show();
    }

    /**
     * Hides the large progress view and shows the empty label.
     */
    private void showEmptyState() {
        findViewById(R.id.post_progress_large).setVisibility(View.GONE);
        findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
    }

    /**
     * Both lists are cleared first so attachments of a comment tapped earlier are not counted
     * again.
     */
    private void splitAttachments(ArrayList<Attachment> attachs) {
        attachmentsWithRepo.clear();
        attachmentsWithoutRepo.clear();
        for (int i = 0; i < attachs.size(); i++) {
            if (attachs.get(i).repositoryType != null) {
                attachmentsWithRepo.add(attachs.get(i));
            } else {
                attachmentsWithoutRepo.add(attachs.get(i));
            }
        }
        Log.d("FD ", " AttachMents with Repo :: " + attachmentsWithRepo.size() + " without Repo : " + attachmentsWithoutRepo.size());
    }

    /**
     * The first call creates the adapter and layout manager and attaches them to the list, and
     * later calls swap in the list and redraw. While isListComplete is false, a load-more row is
     * added as a footer in "NTO" order and as a header otherwise.
     */
    private void bindCommentList(Vector<Comment> comments) {
        if (commentAdapter == null) {
            commentAdapter = new CommentListExpandableRecyclerAdapter(activityRef.get(),
                    activityRef.get(), activityRef.get(), R.layout.feed_comment_item, comments, mHandler, postType != 4, activityRef.get());
            commentAdapter.setShowReactionsLayout(reactionsEnabled);
            commentAdapter.setCanComment(canComment);
            if (!isListComplete) {
                if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                    commentAdapter.setFooter(true);
                } else {
                    commentAdapter.setHeader(true);
                }
            }
            LinearLayoutManager linearLayoutForFeedCard = new LinearLayoutManager(DocumentCommentListView.this);
            commentsRecyclerView.setLayoutManager(linearLayoutForFeedCard);
            commentsRecyclerView.setAdapter(commentAdapter);
        } else {
            commentAdapter.setCommentList(comments);
            if (commentAdapter != null && !isListComplete) {
                if (Engage.commentsOrder.equalsIgnoreCase("NTO")) {
                    commentAdapter.setFooter(true);
                } else {
                    commentAdapter.setHeader(true);
                }
            }
            commentAdapter.setCanComment(canComment);
            commentAdapter.notifyDataSetChanged();
            // For oldest-first order with more than 20 comments, the list is positioned at index
            // commentCount - 1, for example index 19 after a page of 20 items.
            if (commentCount > 0 && !Engage.commentsOrder.equalsIgnoreCase("NTO") && comments.size() > 20) {
                ((LinearLayoutManager) commentsRecyclerView.getLayoutManager()).scrollToPositionWithOffset(commentCount - 1, 0);
            }
        }

    }

    /**
     * Request code 1 is the full-screen composer. The cached thread is copied in only when it now
     * holds more comments than are shown; the list is not rebound here, and onResume, which runs
     * next, does that.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (comments != null) {
                if (comments.size() != Cache.tempCommentList.size() && Cache.tempCommentList.size() > comments.size()) {
                    comments.clear();
                    comments.addAll(Cache.tempCommentList);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * With nothing shown, it shows the progress view and requests page 1. With comments shown, it
     * binds them and, only when isPostRefreshed is set, clears the cache and requests page 1
     * again. Nothing happens once the activity is no longer alive.
     */
    private void showCommentsList2() {
        Log.d(logTag, " showCommentsList() - start()");
        if (activityRef != null) {
            if (UiUtility.isActivityAlive(activityRef.get())) {
                if (comments == null || comments.size() == 0) {
                    findViewById(R.id.post_progress_large).setVisibility(View.VISIBLE);
                    ProgressBar progressBar = findViewById(R.id.progressBar);
                    MAThemeUtil.INSTANCE.setProgressBarColor(progressBar);
                    findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                    RequestUtility.getDocumentComments(activityRef.get(), feedId, activityRef.get(), 1);
                } else {
                    if (comments != null && comments.size() > 0) {
                        findViewById(R.id.empty_list_label).setVisibility(View.GONE);
                        findViewById(R.id.post_progress_large).setVisibility(View.GONE);
                        bindCommentList(comments);
                        if (isPostRefreshed) {
                            Cache.tempCommentList.clear();
                            RequestUtility.getDocumentComments(activityRef.get(), feedId, activityRef.get(), 1);
                        }
                    }
                }
            }
        }
        Log.d(logTag, "showCommentsList() - end() ");
    }

    /**
     * Opens the composer in edit mode with shareValue 218, the comment's id and its current
     * message. A reply, detected by parentID not being "-1", also passes its parent id.
     */
    private void handleEditComment(Comment comment) {
        Intent atIntent = new Intent(activityRef.get(), ShareScreen.class);
        atIntent.putExtra("docId", feedId);
        atIntent.putExtra("shareValue", 218);
        atIntent.putExtra("feedId", feedId);
        atIntent.putExtra("commentId", comment.id);
        if (!comment.parentID.equalsIgnoreCase("-1"))
            atIntent.putExtra("parentCommentId", comment.parentID);
        atIntent.putExtra("data", comment.message);
        atIntent.putExtra("fromReader", true);
        atIntent.putExtra("isComment", true);
        atIntent.putExtra("projectId", (String) null);
        isActivityPerformed = true;
        startActivity(atIntent);
    }

    public DocumentCommentListView() {
        super();
    }

    /**
     * Prompt for a top-level comment. Both buttons carry the comment as their tag for onClick.
     */
    private void showDeleteDialog(Comment comment) {
        String msg = getString(R.string.delete_alert_are_you_sure_you) + ' ' + getString(R.string.comment) + '?';
        deleteDialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(), getString(R.string.str_delete), msg);
        deleteDialog.setTitle(R.string.str_delete);
        deleteDialog.findViewById(R.id.signout_yes_btn_id).setTag(comment);
        deleteDialog.findViewById(R.id.signout_no_btn_id).setTag(comment);
        deleteDialog.setCancelable(true);
        deleteDialog.show();
    }

    /**
     * Runs once the push service is up, when it was not running in onCreate. It sets up the views,
     * loads the thread and registers for pushes in that order, since showCommentsList2 needs the
     * views.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.d(logTag, "onServiceStartCompleted : BEGIN ");
        super.onServiceStartCompleted();
        setupViews();
        showCommentsList2();
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.registerPushNotifier(activityRef.get());
        }
        Log.d(logTag, "onServiceStartCompleted : END");
    }

    /**
     * The chosen entry is matched by text against the localized strings, and every action works on
     * selectedComment as onParentClick set it. Delete matches either the comment wording or the
     * answer wording.
     */
    private void showActionsDialog(String[] stringArray) {
        String cs = getString(R.string.str_actions);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityRef.get());
        dialogBuilder.setTitle(cs);
        dialogBuilder.setItems(stringArray, (dialog, which) -> {
            isActivityPerformed = true;
            if (stringArray[which].equals(getString(R.string.str_delete_comment)) || stringArray[which].equals(getString(R.string.str_delete_answer))) {
                showDeleteDialog(selectedComment);
            } else if (stringArray[which].equals(DocumentCommentListView.this.getString(R.string.str_view_link))) {
                openLink();
            } else if (stringArray[which].equals(DocumentCommentListView.this.getString(R.string.str_like))) {
                likeComment(selectedComment);
            } else if (stringArray[which].equals(DocumentCommentListView.this.getString(R.string.str_view_like))) {
                showLikeList(selectedComment);
            } else if (stringArray[which].equals(DocumentCommentListView.this.getString(R.string.str_edit))) {
                handleEditComment(selectedComment);
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        UiUtility.showThemeAlertDialog(alertDialog, activityRef.get(), cs);
    }

    /**
     * Unlike showActionsDialog, the actions use the comment passed in and captured by the lambda,
     * so a later change to selectedComment does not redirect them.
     */
    private void showReplyActionsDialog(String[] stringArray, Comment comment) {
        String cs = this.getString(R.string.str_actions);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityRef.get());
        dialogBuilder.setTitle(cs);
        dialogBuilder.setItems(stringArray, (dialog, which) -> {
            isActivityPerformed = true;
            if(stringArray[which].equals(DocumentCommentListView.this.getString(R.string.str_delete_reply))) {
                showDeleteDialogParent(comment);
            } else if (stringArray[which].equals(DocumentCommentListView.this.getString(R.string.str_view_link))) {
                    openLink();
            } else if (stringArray[which].equals(DocumentCommentListView.this.getString(R.string.str_like))) {
                    likeComment(comment);
            } else if (stringArray[which].equals(DocumentCommentListView.this.getString(R.string.str_view_like))) {
                    showLikeList(comment);
            } else if (stringArray[which].equals(DocumentCommentListView.this.getString(R.string.str_edit))) {
                handleEditComment(comment);
            }

        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        UiUtility.showThemeAlertDialog(alertDialog, activityRef.get(), cs);
    }

    /**
     * Maps popup labels to request names, for example "Super\nLike" to "SuperLike" and "HaHa" to
     * "Haha", and sends each with the emoji's action map as the tag. An unknown label sends
     * nothing, and requireNonNull makes a null label fail before the switch.
     */
    @Override
    public void onSelectReaction(String reaction, ReactionView.Emoticon emoji) {
        View view = new View(activityRef.get());
        Objects.requireNonNull(reaction);
        switch (reaction) {
            case "Like":
                view.setTag(emoji.getActionMap());
                sendReaction(view, "Like");
                break;
            case "Super\nLike":
                view.setTag(emoji.getActionMap());
                sendReaction(view, "SuperLike");
                break;
            case "HaHa":
                view.setTag(emoji.getActionMap());
                sendReaction(view, "Haha");
                break;
            case "Yay":
                view.setTag(emoji.getActionMap());
                sendReaction(view, "Yay");
                break;
            case "Wow":
                view.setTag(emoji.getActionMap());
                sendReaction(view, "Wow");
                break;
            case "Sad":
                view.setTag(emoji.getActionMap());
                sendReaction(view, "Sad");
                break;
        }
        reactionPopup.dismiss();
    }


    /**
     * A new popup is built for the comment on every call. It is then shown at the tapped view, or
     * dismissed if it is already showing.
     */
    private void handleAddReactionForDMReply(Comment comment, View motionView) {
        reactionPopup = UiUtility.showAddaReactionDialog(comment, this, this);
        if (reactionPopup != null && reactionPopup.isShowing())
            reactionPopup.dismiss();
        else
            reactionPopup.showOnAnchor(motionView, 1, 3, true);
    }

    /**
     * Returns RESULT_OK with "comment_count", the number of comments in the local list, and then
     * clears the shared thread.
     */
    private void handleBack() {
        isActivityPerformed = true;
        Intent intent = new Intent();
        Utility.hideKeyboard(activityRef.get());
        int commentCount = 0;
        if (comments != null) {
            commentCount = comments.size();
        }
        intent.putExtra("comment_count", commentCount);
        setResult(Activity.RESULT_OK, intent);

        Cache.tempCommentList.clear();
    }

    /**
     * The list calls this when the load-more row is reached. The reply comes back through
     * cacheModified like the first page does.
     */
    @Override
    public void onLoadMore() {
        // Page number to request next, assuming pages of 20 comments. 40 loaded gives 40 / 20 + 1
        // = 3, and so does 41 after a comment is posted: a page already shown is asked for again
        // rather than one skipped.
        int loadMoreCount = comments.size() / 20 + 1;
        RequestUtility.getDocumentComments(activityRef.get(), feedId, activityRef.get(), loadMoreCount);

    }


    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * The home button behaves like back: the result is set, then the screen finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle home button
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            handleBack();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Links tapped in this screen's text arrive here as ACTION_VIEW intents whose application id
     * extra is this app's package, which is how Android's URLSpan sets it. Those intents go to
     * LinkifyWithMangoApps first, and the system handles them only if that returns false. All
     * other intents pass straight through.
     */
    @Override
    public void startActivity(Intent intent) {
        boolean handled = false;
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String pkg = intent.getStringExtra("com.android.browser.application_id");
            if (TextUtils.equals(getApplicationContext().getPackageName(), pkg)) {
                LinkifyWithMangoApps urlHandler = new LinkifyWithMangoApps(activityRef.get(), intent);
                handled = urlHandler.handleLinkifyText();

            }

        }

        if (!handled)
            super.startActivity(intent);
    }
}
