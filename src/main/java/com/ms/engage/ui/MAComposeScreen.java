/*
 * Finds one conversation from the intent (conv_id, or the colleague's conversation id), adds a
 * stale entry to MAConversationCache when the cache has none, and finishes at once if there is
 * still none. That conv feeds MessageListRecyclerView, the header and the typing handler.
 * cacheModified turns request results into mHandler posts, and refreshScreen redraws the header
 * and list and scrolls to the newest message. History paging keeps at most one request out
 * (olderRequested) and stops after a short page (allOlderLoaded). Cache.messageSettings holds the
 * acknowledgement kind for the next message and goes back to 0 after each send.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.TypingIndicatorHandler;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * One chat conversation: its messages (MessageListRecyclerView, older ones paged in from
 * chats/get_history 258 as the list is scrolled to the top), a message box whose text goes out
 * through Utility.sendChatMessage (push socket, or HTTP while it is down), and pushed messages of
 * this conversation as they arrive. Opened with "conv_id", or "colleague_felix_id" for a
 * colleague's one-to-one conversation. A long press on a message offers its reactions, copy,
 * forward and delete; the header's options ask for an acknowledgement of the next message (a read
 * receipt, self-destruct once read, or important), mark it important, or list the unread important
 * messages; a group chat's header opens its side menu (the chat's settings) and adds people.
 */
public class MAComposeScreen extends ProjectBaseActivity implements MessageListRecyclerView.ChatActionListener,
        SpecialMessageAdapter.OnSpecialMenuItemClickListener {

    /** Request code of the special-effect preview. */
    public static final int RESULT_SPECIAL_EFFECT_PREVIEW = 2021;
    /**
     * Messages asked for per history page. A reply with fewer marks the history complete, so 12
     * back stops paging while 20 allows another request.
     */
    private static final int OLDER_PAGE = 20;
    /** A message's reactions as the push channel names them, and their menu labels. */
    private static final String[] REACTIONS = {"like", "superlike", "haha", "yay", "wow", "sad"};
    /**
     * Matches REACTIONS by index. Each label's resource id is also its context menu item id, which
     * onContextItemSelected matches back to REACTIONS[i].
     */
    private static final int[] REACTION_LABELS = {R.string.str_like, R.string.str_super_like, R.string.ha_ha, R.string.yay, R.string.wow, R.string.sad};

    public WeakReference<MAComposeScreen> _instance;
    public MConversation conv;
    /**
     * Set to the same object as conv in onCreate.
     */
    public MConversation conversation;
    public String convId;
    public EngageUser colleague;
    public String colleagueFelixID;
    /**
     * Created in onCreate; refreshScreen does nothing while it is still null.
     */
    public MessageListRecyclerView adapter;
    public EmptyRecyclerView emptyRecyclerView;
    public RecyclerView recyclerView;
    public LinearLayoutManager linearLayoutManager;
    public final Vector<String> videoAttchmentsList = new Vector<>();
    public PopupWindow popupWindow;
    public TextView specialMenuIcon;
    public View specialMenuView;
    public int index = -1;
    public boolean isEffectPlaying, forceRefresh, deleteAudioPending, isCameraAvailable, isErrorInApiCalling;
    public boolean isSpeechStopped = true;
    public MAToolBar headerBar;
    private EditText composeEditText;
    private final TypingIndicatorHandler typingHandler = new TypingIndicatorHandler();
    private ComposeScrollListener scrollListener;
    /**
     * olderRequested is true while a history request is out, from requestHistory until its 258
     * answer or a retry. allOlderLoaded becomes true after a successful page shorter than
     * OLDER_PAGE and ends paging at the top of the list.
     */
    private boolean olderRequested, allOlderLoaded;
    /** The message whose menu is open. */
    private EngageMMessage menuMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference<>(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Either extra may be missing; with no extras both stay null.
            convId = extras.getString("conv_id");
            colleagueFelixID = extras.getString("colleague_felix_id");
        }
        colleague = colleagueFelixID != null ? MAColleaguesCache.getColleague(colleagueFelixID) : null;
        // A blank conv_id falls back to the colleague's own conversation id.
        if ((convId == null || convId.trim().isEmpty()) && colleague != null)
            convId = colleague.conversationId;
        conv = Cache.getConversation(convId);
        // When the cache lacks the conversation but an id is known, a new one is added. A
        // one-to-one chat gets this user and the colleague as members (null with no colleague) and
        // is named after the colleague, or else conv_name. isDataStale makes the history request
        // below run.
        if (conv == null && convId != null && !convId.trim().isEmpty()) {
            String[] members = colleague != null ? new String[]{Engage.felixId, colleague.id} : null;
            conv = MAConversationCache.getInstance().addChat(convId, members, this, false, true,
                    colleague != null ? colleague.name : extras != null ? extras.getString("conv_name", "") : "");
            conv.isDataStale = true;
        }
        // If nothing was found (no id, or no colleague to supply one), a toast shows and the
        // screen finishes, returning before any layout so no later step touches a null conv.
        if (conv == null) {
            MAToast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
            isActivityPerformed = true;
            finish();
            return;
        }
        conversation = conv;
        if (conv.isGroup) {
            // A group chat's project id is its conversation id, and the conversation itself
            // becomes the project when none is loaded and it is a Project.
            setProjectId(conv.id);
            if (getProject() == null && conv instanceof Project)
                setProject((Project) conv);
        }
        // a group chat's side menu (its settings) is the team drawer of the layout
        setProjectMenuDrawer(R.layout.ma_compose_layout, true);

        headerBar = new MAToolBar(this, (Toolbar) findViewById(R.id.headerBar));
        TextView presence = findViewById(R.id.presence_txt);
        presence.setOnTouchListener(new ComposeTouchListener(this, presence));
        refreshHeader();

        emptyRecyclerView = findViewById(R.id.messages_list);
        recyclerView = emptyRecyclerView;
        // stackFromEnd fills the list from the bottom, so a short chat sits just above the message
        // box with the newest message last.
        linearLayoutManager = new SafeLinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(true);
        emptyRecyclerView.setLayoutManager(linearLayoutManager);
        emptyRecyclerView.setEmptyView(findViewById(R.id.empty_text));
        adapter = new MessageListRecyclerView(emptyRecyclerView, this, conv, this, this, mHandler, typingHandler, this);
        emptyRecyclerView.setAdapter(adapter);
        // setHeaderActions reads the adapter's selected messages, so it has to come after the
        // adapter is created.
        setHeaderActions();
        scrollListener = new ComposeScrollListener(this);
        emptyRecyclerView.addOnScrollListener(scrollListener);
        emptyRecyclerView.setOnTouchListener(new ComposeScreenTouchListener(this));

        composeEditText = findViewById(R.id.compose_edit_text);
        composeEditText.setOnEditorActionListener(new ComposeEditorActionListener(this));
        composeEditText.setOnTouchListener(new MAComposeTouchListener(this));
        typingHandler.setTextWatcher(composeEditText, this, conv);
        // Resets the static Cache.messageSettings left by another chat and sets the hint; it must
        // come after composeEditText is looked up, because it sets that field's hint.
        setMessageSettings(0);
        findViewById(R.id.send_btn).setOnClickListener(new DispatchClickListener3(this, 3));
        findViewById(R.id.attach_btn).setOnClickListener(new ClickDispatcher3(this, 2));
        findViewById(R.id.retry_txt).setOnClickListener(new ViewClickDispatcher3(this, 4));

        new MessageLoaderThread(this).start();
        // the latest page (created_at 0): the server counts the chat as read
        if (conv.convers.isEmpty() || conv.isDataStale || forceRefresh)
            requestHistory("0");
        // The scroll is posted, so it runs after the current setup instead of on a list not yet
        // laid out.
        scrollToLatest(this);
    }

    private void refreshHeader() {
        // The title falls back from the conversation name to the colleague's name, then to an
        // empty string.
        String title = conv.name != null && !conv.name.isEmpty() ? conv.name : colleague != null ? colleague.name : "";
        headerBar.setActivityName(title, this, getParent() == null);
        TextView presence = findViewById(R.id.presence_txt);
        // a group chat's line shows only that members are typing (composing, not paused); a one-to-one chat's the colleague's presence
        boolean typing = conv.typingTable.values().stream().anyMatch(indicator -> indicator.state == 10001);
        // A one-to-one chat shows the line only when presenceStr is not null. typingString, when
        // set, is shown instead of both the typing label and presence.
        if (conv.isGroup ? typing : colleague != null && colleague.presenceStr != null) {
            presence.setVisibility(View.VISIBLE);
            presence.setText(conv.typingString != null && !conv.typingString.isEmpty() ? conv.typingString
                    : typing ? getString(R.string.str_typing) : colleague.presenceStr);
        } else {
            presence.setVisibility(View.GONE);
        }
    }

    /** Messages of this conversation older than the given time (258). */
    private void requestHistory(String before) {
        // A call while a request is out is ignored, so reaching the top many times sends one
        // request.
        if (olderRequested)
            return;
        olderRequested = true;
        // before is "0" for the newest page, or the oldest loaded message's dateTime for the page
        // before it.
        RequestUtility.sendOlderChatsRequest(this, conv.id, before, String.valueOf(OLDER_PAGE), this,
                Cache.responseHandler, Utility.isServerVersion15_5(this));
    }

    /** The typed text goes out and shows at once in the list. */
    public void onSubmit() {
        // An empty or blank box sends nothing.
        String text = composeEditText.getText().toString().trim();
        if (text.isEmpty())
            return;
        if (!Utility.isNetworkAvailable(this)) {
            // Offline, the base handleUI gets what 2 with -168, and the text stays in the box.
            mHandler.sendMessage(mHandler.obtainMessage(2, -168, -168));
            return;
        }
        // The send time serves as the message's id as well as its time.
        long time = System.currentTimeMillis();
        // getBytes uses the platform default charset, as new String does in the copy action.
        EngageMMessage message = new EngageMMessage(Engage.felixId, String.valueOf(time), text.getBytes(), (byte) 0, (byte) 1, time, Engage.myFullName);
        message.strDateTime = TimeUtility.formatTime(time);
        message.conv = conv;
        UiUtility.setNormalMessageBubbleType(message);
        // the kind picked in the header's options: important (T), read receipt (R) or self-destruct (D)
        message.messageAckType = Cache.messageSettings;
        // The sender's own message counts as acknowledged by the sender.
        message.haveIAcked = true;
        // Cache.messageSettings maps to the code sent: 1 to T, 5 to R, 3 to D, anything else to
        // none. With 5 the parameters carry "true" and "R"; with 0 they carry "false" and an empty
        // code.
        String ackType = Cache.messageSettings == 1 ? "T" : Cache.messageSettings == 5 ? "R" : Cache.messageSettings == 3 ? "D" : "";
        // With Engage.autoDestruct the message is sent but not added to the list; it still becomes
        // the conversation's last message.
        if (!Engage.autoDestruct)
            conv.addMessage(message);
        conv.lastMessage = message;
        conv.setLastActiveAt(time);
        // Only ampersands are escaped, to &amp;, before the text goes out.
        Utility.sendChatMessage(new String[]{Engage.sessionId, conv.id, Engage.felixId, conv.isGroup ? "groupchat" : "chat",
                message.id, Engage.myFullName, text.replaceAll("&", "&amp;"), String.valueOf(!ackType.isEmpty()), ackType, "", "true"}, message, this);
        // The kind applies to this one message: the setting and hint go back to plain before the
        // box is cleared and the screen redrawn.
        setMessageSettings(0);
        composeEditText.setText("");
        refreshScreen(this);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        if (transaction.requestType == 258) {
            // The guard clears on any answer, error or not, so the next scroll to the top can ask
            // again.
            olderRequested = false;
            // The page is read from data.CHAT_MESSAGE_LIST; a missing data map or list counts as
            // an empty page.
            Object list = response.response != null && response.response.get("data") instanceof java.util.HashMap
                    ? ((java.util.HashMap<?, ?>) response.response.get("data")).get("CHAT_MESSAGE_LIST") : null;
            // An error leaves allOlderLoaded false, so paging can resume after a retry; a missing
            // list on success ends paging.
            allOlderLoaded = !response.isError && (!(list instanceof java.util.List) || ((java.util.List<?>) list).size() < OLDER_PAGE);
            isErrorInApiCalling = response.isError;
            // The conversation counts as fresh after any answer, so onCreate's staleness check no
            // longer asks for it again.
            conv.isDataStale = false;
            // The outcome is handled on mHandler, with one runnable for an error and another for
            // success.
            mHandler.post(response.isError ? new RunnableDispatcher(this, 1) : new MAComposeScreenRunner(this, 1));
        } else if (transaction.requestType == 12 && response.isError) {
            // A failed 12 request passes its error text to the base handler as what -1.
            mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString));
        } else if (transaction.requestType == 279 || transaction.requestType == 270) {
            // an acknowledgement's answer: the list is drawn again, an acknowledged message with its text;
            // a video's thumbnail: its row draws it
            mHandler.post(new ResponseUpdateTask(this, 1));
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        // These three codes redraw the screen instead of going to the base handler.
        if (msg.what == 2 && (msg.arg1 == -212 || msg.arg1 == -211 || msg.arg1 == -214)) {
            refreshScreen(this);
            return;
        }
        super.handleUI(msg);
    }

    /** A pushed message of this conversation. */
    @Override
    public void gotIM(EngageMMessage message) {
        // Only a message of this conversation is handled here, after null checks on the message,
        // its conversation and conv; any other message goes to the base class.
        if (message != null && message.conv != null && conv != null && conv.id.equals(message.conv.id))
            mHandler.post(new MAComposeScreenActionRunner(this, 1));
        else
            super.gotIM(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While started, this screen is the push service's IM listener, when the service exists.
        PushService service = PushService.getPushService();
        if (service != null)
            service.setGotIMListener(this);
        // pushed messages of an open chat are acknowledged as read (PushHandler); its header shows
        // what changed while another screen had the pushes (a rename from its settings)
        if (conv != null) {
            conv.isOpen = true;
            refreshHeader();
        }
        typingHandler.screenBackInForeground();
    }

    @Override
    protected void onStop() {
        super.onStop();
        typingHandler.screenInBackground();
        if (conv != null) {
            conv.isOpen = false;
            new MessageStoreThread(this).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity redraws the screen and scrolls to the newest message, whatever
        // its result.
        if (conv != null)
            refreshScreen(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a top-level screen finishes itself with RESULT_OK; a screen hosted in a parent
        // activity leaves back to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getParent() == null) {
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
            finish();
        } else if ((v.getId() == R.id.right_ack_visibility_layout || v.getId() == R.id.right_image_ack_visibility_layout
                || v.getId() == R.id.right_file_ack_visibility_layout || v.getId() == R.id.right_video_ack_visibility_layout
                || v.getId() == R.id.right_audio_ack_visibility_layout) && v.getTag() instanceof String) {
            // my message's acknowledgements: who has and who has not acknowledged it; the id is the
            // row's message's, which the server's id replaces after a sent message's row is drawn
            String id = (String) v.getTag();
            // Walks up from the tapped view through its parents and stops at the first one tagged
            // with a message; if none is tagged, the tag's own id is used.
            for (View row = v; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
                if (row.getTag() instanceof EngageMMessage) {
                    id = ((EngageMMessage) row.getTag()).id;
                    break;
                }
            }
            isActivityPerformed = true;
            startActivity(new Intent(this, MessageAckMembersList.class).putExtra("convId", conv.id).putExtra("msgId", id));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void playEffectAnimation(String commandString, int position) {
        // The playing flag is cleared at once, before the delayed task for that position runs 1000
        // ms later.
        isEffectPlaying = false;
        mHandler.postDelayed(new ReplayButtonResetRunnable(new ReplayHandler(this), position), 1000);
    }

    public Intent getGifViewerIntent(Context context) {
        return new Intent(context, ImagePageViewerActivity.class);
    }

    public void sendFBEventForUploadFileSuccess() {
        // Reports a successful attachment upload to analytics, under the team or coworker
        // conversation screen name chosen by conv.isGroup.
        AnalyticsUtility.sendEventOnScreen(conv.isGroup ? "a_team_conversation" : "a_coworker_conversation", "attachment",
                "server_response_success", "attachment_upload_success");
    }

    public float getAlphaForSlideOffset(float offset) {
        // Clamps to 0..1, then scales to at most 0.6: 0.5 gives 0.3, 1.5 gives 0.6 and -1 gives 0.
        return Math.max(0f, Math.min(1f, offset)) * 0.6f;
    }

    public void expandPresenceInfo() {
        refreshHeader();
    }

    /** Selected messages: the header offers to delete them. */
    public void notifyActionItem(EngageMMessage message) {
        // The header is rebuilt from the adapter's current selection.
        setHeaderActions();
    }

    public void messageRemoveNotifyActionItem() {
        setHeaderActions();
    }

    /** The header's buttons: a group chat's side menu and add-people, the trash while messages are selected, the chat's options. */
    private void setHeaderActions() {
        // All action views are removed first, so repeated calls do not stack buttons.
        headerBar.removeAllActionViews();
        if (conv.isGroup) {
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_cubes, v -> toggleDrawerLayoutNew());
            addCoworkerView();
        }
        if (!adapter.getToBeDeleteMessage().isEmpty())
            headerBar.setTextAwesomeButtonAction(R.drawable.material_delete, R.string.far_fa_trash_alt, v -> confirmDelete());
        headerBar.showMoreMenuIcon(this::showChatOptions);
    }

    /** The chat's options: an acknowledgement or importance for the next message, the unread important messages. */
    private void showChatOptions(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        // Item ids are the string resource ids themselves, which the listener compares.
        popup.getMenu().add(0, R.string.str_add_ack, 0, R.string.str_add_ack);
        // While the next message is already important (1), the item offers removal and choosing it
        // sets 0; otherwise choosing it sets 1.
        int important = Cache.messageSettings == 1 ? R.string.str_remove_imp : R.string.str_set_as_imp;
        popup.getMenu().add(0, important, 1, important);
        popup.getMenu().add(0, R.string.str_unread_important_messages, 2, R.string.str_unread_important_messages);
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == important) {
                setMessageSettings(important == R.string.str_set_as_imp ? 1 : 0);
                return true;
            }
            if (item.getItemId() == R.string.str_add_ack) {
                showSpecialMenu();
                return true;
            }
            // The only item left is the list of unread important messages.
            isActivityPerformed = true;
            startActivity(new Intent(this, ImportantMessageListScreen.class).putExtra("convId", conv.id));
            return true;
        });
        popup.show();
    }

    /** The kinds of message that the members' list shows and lets them acknowledge: read receipt, self-destruct, important. */
    private void showSpecialMenu() {
        RecyclerView kinds = new RecyclerView(this);
        kinds.setLayoutManager(new LinearLayoutManager(this));
        // These keys are the ones onSpecialMenuItemClicked maps to a kind.
        kinds.setAdapter(new SpecialMessageAdapter(Arrays.asList("read_recipt", "self_destroy", "important"), this));
        // Done has no listener and only closes the dialog; the list's callbacks make the choice.
        new AlertDialog.Builder(this).setTitle(R.string.str_add_ack).setView(kinds).setPositiveButton(R.string.done, null).show();
    }

    @Override
    public void onSpecialMenuItemClicked(String item) {
        // read_recipt gives 5, self_destroy gives 3, and any other key gives 1 (important).
        setMessageSettings(item.equals("read_recipt") ? 5 : item.equals("self_destroy") ? 3 : 1);
    }

    @Override
    public void onSpecialMenuItemRemoved() {
        setMessageSettings(0);
    }

    @Override
    public void removePreviewIcon() {
    }

    /** The kind the next message asks for (1 important, 3 self-destruct, 5 read receipt), shown in the message box's hint; 0 for none. */
    private void setMessageSettings(int ackType) {
        // The setting is static in Cache, so it outlasts this screen; onCreate resets it to 0.
        Cache.messageSettings = ackType;
        composeEditText.setHint(ackType == 5 ? R.string.str_set_read_recipt : ackType == 3 ? R.string.str_set_as_self_destruct
                : ackType == 1 ? R.string.str_set_as_imp : R.string.str_you_message_here);
    }

    /** A long press on a message: its reactions, copy, forward, and delete for one's own. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only views tagged with their message get a menu, and the message is kept in menuMessage
        // for onContextItemSelected.
        if (!(v.getTag() instanceof EngageMMessage))
            return;
        menuMessage = (EngageMMessage) v.getTag();
        // Reactions come first, with orders 0 to 5, and only when chat reactions are enabled;
        // copy, forward and delete follow at 6, 7 and 8.
        for (int i = 0; ConfigurationCache.isChatReactionEnabled && i < REACTIONS.length; i++)
            menu.add(0, REACTION_LABELS[i], i, REACTION_LABELS[i]);
        // Copy needs message text, and delete is offered only on messages whose sender is this
        // user.
        if (menuMessage.data != null && menuMessage.data.length > 0)
            menu.add(0, R.string.str_copy, REACTIONS.length, R.string.str_copy);
        menu.add(0, R.string.str_forward_to, REACTIONS.length + 1, R.string.str_forward_to);
        if (Engage.felixId.equals(menuMessage.sender))
            menu.add(0, R.string.str_delete, REACTIONS.length + 2, R.string.str_delete);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        EngageMMessage message = menuMessage;
        int id = item.getItemId();
        // menuMessage stays null until a menu of this screen's messages has opened; until then the
        // item goes to the base class.
        if (message == null)
            return super.onContextItemSelected(item);
        if (id == R.string.str_copy) {
            if (Utility.copytext(new String(message.data), this))
                MAToast.makeText(this, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
        } else if (id == R.string.str_forward_to) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(message.id);
            isActivityPerformed = true;
            startActivity(new Intent(this, MAColleagueListForShare.class).putExtra("isInternalShare", true)
                    .putStringArrayListExtra("msgIds", ids).putExtra("convId", conv.id));
        } else if (id == R.string.str_delete) {
            // The message joins any messages already selected, and the confirmation deletes all of
            // them.
            adapter.addToBeDeleteMessage(message);
            confirmDelete();
        } else {
            // Any other id is looked up among the reaction labels; an id that matches none does
            // nothing, and true is still returned.
            for (int i = 0; i < REACTIONS.length; i++) {
                if (REACTION_LABELS[i] == id)
                    react(message, REACTIONS[i]);
            }
        }
        return true;
    }

    /** The reaction goes out on the push channel (or over HTTP while it is down) and counts on the message at once. */
    private void react(EngageMMessage message, String reaction) {
        String[] params = {Engage.sessionId, Engage.felixId, conv.id, conv.isGroup ? "groupchat" : "chat", "a", message.id, reaction};
        PushService service = PushService.getPushService();
        // The push channel is used only when the service exists, HTTP fallback is off and a
        // PushListener instance exists; otherwise the reaction goes over HTTP.
        if (service != null && !Cache.isHTTPFallback && PushListener.getInstance() != null)
            service.sendReactionM(params, message);
        else
            RequestUtility.sendChatReactionOverHttp(params, message, this);
        // A count rises only the first time this user gives that reaction; a repeat sets the flag
        // again without counting. Any name other than the first five falls to sad.
        switch (reaction) {
            case "like": if (!message.isLiked) message.likeCount++; message.isLiked = true; break;
            case "superlike": if (!message.isSuperliked) message.superLikeCount++; message.isSuperliked = true; break;
            case "haha": if (!message.isHaha) message.hahaCount++; message.isHaha = true; break;
            case "yay": if (!message.isYay) message.yayCount++; message.isYay = true; break;
            case "wow": if (!message.isWow) message.wowCount++; message.isWow = true; break;
            default: if (!message.isSad) message.sadCount++; message.isSad = true; break;
        }
        adapter.notifyListItemChanged(message);
    }

    private void confirmDelete() {
        Dialog dialog = UiUtility.getDialogBox(this, null, getString(R.string.str_delete), getString(R.string.delete_alert_are_you_sure_you) + "?");
        // The first selected message, or null when none is selected, goes to the yes button's
        // listener.
        EngageMMessage first = adapter.getToBeDeleteMessage().isEmpty() ? null : adapter.getToBeDeleteMessage().get(0);
        dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new DialogChipClickListener(this, first, dialog, 0));
        dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new BarClickListener(this, dialog, 2));
        dialog.show();
    }

    /** Group conversations: who can be added is shown in the header. */
    public void addCoworkerView() {
        // Shown only for a group chat on a top-level screen, so a hosted screen gets no add
        // button.
        if (conv.isGroup && getParent() == null)
            headerBar.setTextAwesomeButtonAction(R.drawable.add_coworker_to_dm, R.string.far_fa_user_plus, v -> {
                Intent intent = new Intent(this, AddCoworkerScreen.class);
                intent.putExtra("conv_id", conv.id);
                isActivityPerformed = true;
                startActivity(intent);
            });
    }

    public void updateRightDrawerOptionsList(EngageUser user, MModel model) {
        // A null user keeps the current colleague.
        if (user != null)
            colleague = user;
        refreshHeader();
    }

    public void showLearnMoreScreen() {
        isActivityPerformed = true;
        startActivity(new Intent(this, Help.class));
    }

    // ---------------------------------------------------------------- listener and task targets

    /** The send button: a short fade, then the text goes out (ComposeAnimationListener). */
    public static void onViewClicked(MAComposeScreen screen, View view) {
        // The button fades from full alpha to 0.4 over 120 ms, and the message goes only when the
        // fade ends.
        Animation fade = new AlphaAnimation(1f, 0.4f);
        fade.setDuration(120);
        fade.setAnimationListener(new ComposeAnimationListener(screen, view));
        view.startAnimation(fade);
    }

    public static void onAttachClick(MAComposeScreen screen, View view) {
        Intent intent = new Intent(screen, CustomGalleryActivity.class);
        intent.putExtra("convId", screen.conv.id);
        intent.putExtra("fromChat", true);
        intent.putExtra("fromCompose", true);
        screen.isActivityPerformed = true;
        // Request code 1; whatever comes back, onActivityResult redraws the screen.
        screen.startActivityForResult(intent, 1);
    }

    public static void onComposeClick(MAComposeScreen screen, View view) {
        screen.composeEditText.requestFocus();
        showKeyboard(screen);
    }

    /**
     * The emoji and voice buttons do the same as a tap on the message box: focus and keyboard.
     */
    public static void onEmojiClick(MAComposeScreen screen, View view) {
        onComposeClick(screen, view);
    }

    public static void onVoiceClick(MAComposeScreen screen, View view) {
        onComposeClick(screen, view);
    }

    public static void onRecordAreaClick(MAComposeScreen screen, View view) {
        screen.isSpeechStopped = true;
    }

    private static void showKeyboard(MAComposeScreen screen) {
        InputMethodManager imm = (InputMethodManager) screen.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(screen.composeEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** A touch on the message box brings the keyboard. */
    public static void showKeyboardOnTouch(MAComposeScreen screen, View view, MotionEvent event) {
        // Acts once per touch, when the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.requestFocus();
            showKeyboard(screen);
        }
    }

    public static boolean handleComposeTouch(MAComposeScreen screen, View view, MotionEvent event) {
        showKeyboardOnTouch(screen, view, event);
        // Returning false leaves the touch to the field itself, which places the cursor.
        return false;
    }

    /** A touch on the list puts the keyboard away. */
    public static void onComposeTouch(MAComposeScreen screen, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            Utility.hideKeyboard(screen);
        view.onTouchEvent(event); // the list's own scrolling, which the listener's answer keeps from running
    }

    /** The colleague's presence line: the colleague's profile. */
    public static void onPresenceDrawableTouch(MAComposeScreen screen, TextView textView, View view, MotionEvent event) {
        // Acts only when the finger lifts and only when a colleague is known.
        if (event.getAction() == MotionEvent.ACTION_UP && screen.colleague != null) {
            Intent intent = new Intent(screen, ColleagueProfileView.class);
            intent.putExtra("felixId", screen.colleague.id);
            screen.isActivityPerformed = true;
            screen.startActivity(intent);
        }
    }

    /** "Retry" on the error row: the history's latest page again. */
    public static void onRefreshClick(MAComposeScreen screen, View view) {
        screen.isErrorInApiCalling = false;
        // Both flags are cleared, so a request still marked as out does not block the retry.
        screen.olderRequested = false;
        hideHeaderbar(screen);
        // The retry asks for the newest page, not the page before the oldest message.
        screen.requestHistory("0");
    }

    public static void onDialogCheckBoxClick(MAComposeScreen screen, Dialog dialog, CheckBox checkBox, View view) {
        checkBox.setSelected(checkBox.isChecked());
    }

    /** Delete confirmed: the selected messages leave the conversation (285, or 353 for all). */
    public static void onDeleteMessageConfirmed(MAComposeScreen screen, EngageMMessage message, Dialog dialog, View view) {
        dialog.dismiss();
        // One delete request goes out per selected message, and each message leaves the local list
        // at once, without waiting for the answers.
        for (EngageMMessage selected : screen.adapter.getToBeDeleteMessage()) {
            RequestUtility.sendDeleteConversationMessageRequest(screen.conv.id, selected.id, screen);
            screen.conv.convers.remove(selected);
        }
        // The selection is cleared before the header is rebuilt, so the trash button goes away.
        screen.adapter.clearToBeDeleteMessage();
        screen.messageRemoveNotifyActionItem();
        refreshScreen(screen);
    }

    public static void confirmRemoveSpecialMenu(MAComposeScreen screen, Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissSpecialMenuDialog(MAComposeScreen screen, AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void refreshScreen(MAComposeScreen screen) {
        // Does nothing until onCreate has built the adapter.
        if (screen.adapter == null)
            return;
        screen.refreshHeader();
        screen.adapter.setData(screen.conv);
        scrollToLatest(screen);
    }

    /**
     * Unlike refreshScreen, it does not scroll, so a page of older messages loads without moving
     * the view to the bottom.
     */
    public static void refreshHeaderAndList(MAComposeScreen screen) {
        screen.refreshHeader();
        screen.adapter.setData(screen.conv);
    }

    public static void scrollToLatest(MAComposeScreen screen) {
        // The target is the last index, floored at 0 for an empty conversation, and the scroll is
        // posted to run after the current UI work.
        screen.mHandler.post(new PositionScrollRunnable(screen, Math.max(0, screen.conv.convers.size() - 1)));
    }

    public static void scrollToLatestMessage(MAComposeScreen screen) {
        refreshScreen(screen);
    }

    public static void scrollToBottomSmooth(MAComposeScreen screen) {
        if (screen.adapter.getItemCount() > 0)
            screen.emptyRecyclerView.smoothScrollToPosition(screen.adapter.getItemCount() - 1);
    }

    /** The list reached its top: older messages are asked for, behind a loading row. */
    public static void handleDeferredUpdate(MAComposeScreen screen) {
        // Stops when paging has ended, a request is out, or there are no messages to page back
        // from.
        if (screen.allOlderLoaded || screen.olderRequested || screen.conv.convers.isEmpty())
            return;
        screen.mHandler.post(new DeferredActionRunnable(screen.scrollListener, 0));
        // The oldest loaded message is the first element, cast to EngageMMessage, and its dateTime
        // is the before value.
        screen.requestHistory(String.valueOf(((EngageMMessage) screen.conv.convers.firstElement()).dateTime));
    }

    public static void hideHeaderbar(MAComposeScreen screen) {
        // Posts only when the adapter reports the header row as showing.
        if (screen.adapter.getHeaderbar())
            screen.mHandler.post(new ViewActionRunnable(screen.scrollListener, 0));
    }

    /** The history failed: the loading row turns into the retry row. */
    public static void showErrorHeaderbar(MAComposeScreen screen) {
        screen.isErrorInApiCalling = true;
        // The retry text shows before the loading row is hidden.
        screen.findViewById(R.id.retry_txt).setVisibility(View.VISIBLE);
        hideHeaderbar(screen);
    }

    /** The history arrived. */
    public static void dispatchConversationAction(MAComposeScreen screen) {
        // The retry text is hidden again and the list is redrawn without scrolling.
        screen.findViewById(R.id.retry_txt).setVisibility(View.GONE);
        hideHeaderbar(screen);
        refreshHeaderAndList(screen);
    }

    /** This conversation is being read: it counts no new messages. */
    public static void runDeferredAction(MAComposeScreen screen) {
        screen.conv.isUnread = false;
        screen.conv.noOfNewMsgs = 0;
    }

    public static void runDeferredFollowUp(MAComposeScreen screen) {
        new MessageStoreThread(screen).start();
    }

    /** Scrolled to the top: older messages load (ComposeScreenScrollRunnable). */
    public static class ComposeScrollListener extends RecyclerView.OnScrollListener {
        public final MAComposeScreen composeScreen;
        public final MAComposeScreen screen;

        ComposeScrollListener(MAComposeScreen screen) {
            this.composeScreen = screen;
            this.screen = screen;
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Fires when scrolling settles with the first item visible; a chat short enough to fit
            // on screen fires it on every settle.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && screen.linearLayoutManager.findFirstVisibleItemPosition() == 0)
                screen.mHandler.post(new ComposeScreenScrollRunnable(screen, 1));
        }
    }

    /** The replay button of a played effect. */
    public static class ReplayHandler {
        public final MAComposeScreen composeScreen;
        public final MAComposeScreen owner;

        ReplayHandler(MAComposeScreen screen) {
            this.composeScreen = screen;
            this.owner = screen;
        }
    }

    /** End of the send button's fade: the message goes (DeferredAction). */
    public static class ComposeAnimationListener implements Animation.AnimationListener {
        public final MAComposeScreen screen;
        private final View view;

        ComposeAnimationListener(MAComposeScreen screen, View view) {
            this.screen = screen;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // An ImageView send button puts off the send to a posted DeferredAction, and any other
            // view sends at once.
            if (view instanceof ImageView)
                screen.mHandler.post(new DeferredAction(this, view, 0));
            else
                screen.onSubmit();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** Keeps the list's notifications out of its layout passes (DeferredRunnable). */
    public static class SafeLinearLayoutManager extends LinearLayoutManager {
        public final MAComposeScreen this$0;

        SafeLinearLayoutManager(MAComposeScreen screen) {
            super(screen);
            this.this$0 = screen;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.w("MAComposeScreen", "list changed during layout");
                this$0.mHandler.post(new DeferredRunnable(this, 0));
            }
        }
    }
}
