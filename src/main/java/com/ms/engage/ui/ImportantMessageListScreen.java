/*
 * Shows the important messages of one conversation, read from the shared MAConversationCache list
 * keyed by conversationId, and keeps that list in step with server replies. Once the push service
 * is running, onCreate or onServiceStartCompleted builds the views through callOnCreate and sends
 * the important-chats request. Replies come into cacheModified, which turns each one into a
 * handler Message with what 1, the request type in arg1 and the outcome in arg2. handleUI then
 * reads the cache again and refreshes the adapter, and getMessageById edits that same cached list
 * in place. The back key, the toolbar navigation, the home item and the img_back click all leave
 * through handleBackKey.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

public class ImportantMessageListScreen extends EngageBaseActivity {
    /**
     * Weak reference to this screen, used as the context for the adapter, the divider and the
     * toolbar; onServiceStartCompleted rebuilds it if it has been cleared.
     */
    protected WeakReference<ImportantMessageListScreen> _instance;
    private EmptyRecyclerView messagesView;
    protected LinearLayoutManager linearLayoutManager;
    private ImportantMessageRecyclerAdapter adapter;
    private MAToolBar toolBar;
    private MConversation conversation;
    /**
     * Key into the cache's importantMessages map and argument of the important-chats request; it
     * stays null when the intent has no extras.
     */
    String conversationId;
    /**
     * Reset to empty on each cacheModified call and then set to the error string of a failed
     * reply; handleUI uses its own locals instead of this field.
     */
    private String errorText;

    /**
     * Must run after setContentView, because every view here is found by id in the important_list
     * layout.
     */
    private void callOnCreate() {
        _instance = new WeakReference<>(this);
        Bundle bundle = getIntent().getExtras();
        // finish() only asks for the screen to close, so the rest of this method still runs with
        // conversationId and conversation left null.
        if (bundle == null) {
            finish();
        } else {
            conversationId = bundle.getString("convId");
            conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
        }

        messagesView = (EmptyRecyclerView) findViewById(R.id.chat_messages_list);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messagesView.setLayoutManager(linearLayoutManager);
        messagesView.setEmptyView(findViewById(R.id.messenger_empty_list_label));

        messagesView.addItemDecoration(new SimpleDividerItemDecoration(_instance.get()));

        // The adapter casts this activity to ICacheModifiedListener, so mark-as-read requests
        // started from a row report back to cacheModified here.
        adapter = new ImportantMessageRecyclerAdapter(_instance.get(), messagesView, conversation, mHandler);
        messagesView.setAdapter(adapter);

        messagesView.setEmptyView(findViewById(R.id.empty_list_layout));

        MAConversationCache importantCache = MAConversationCache.getInstance();
        ArrayList<EngageMMessage> importantMessages = importantCache.importantMessages.get(conversationId);
        // Shows whatever the cache already holds before the request reply arrives; a missing or
        // empty list hides the recycler and shows the empty layout instead.
        if(importantMessages!=null && importantMessages.size()!=0){
            adapter.setData(importantMessages);
            messagesView.setVisibility(View.VISIBLE);
        }else{
            adapter.setData(new ArrayList<EngageMMessage>());
            messagesView.setVisibility(View.GONE);
            findViewById(R.id.empty_list_layout).setVisibility(View.VISIBLE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.header_bar);
        toolBar = new MAToolBar(_instance.get(), toolbar);
        // Toolbar navigation goes through the static onBackClick, which just calls handleBackKey
        // on the given screen.
        toolbar.setNavigationOnClickListener(v -> onBackClick(ImportantMessageListScreen.this, v));
        toolBar.getActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setActivityName(getString(R.string.str_unread_important_messages), _instance.get(), true, false);
    }

    public static void onBackClick(ImportantMessageListScreen _instance, View v) {
        _instance.handleBackKey();
    }

    @Override
    public void handleUI(Message msg) {
        // cacheModified posts only what 1, so any other message is ignored.
        if (msg.what == 1) {
            int id = msg.arg1;
            // arg2: 3 = success, 4 = failure (see cacheModified)
            int code = msg.arg2;
            switch (id) {
                case 445:
                    // A failed important-chats request shows the error text from msg.obj as a
                    // toast and closes the screen.
                    if (code == 4) {
                        String errorText = (String) msg.obj;
                        Utility.showHeaderToast(this._instance.get(), errorText, 1);
                        handleBackKey();
                    } else if (code == 3) {
                        if (adapter == null) {
                            adapter = new ImportantMessageRecyclerAdapter(_instance.get(), messagesView, conversation, mHandler);
                            messagesView.setAdapter(adapter);
                        }
                        MAConversationCache importantCache = MAConversationCache.getInstance();
                        ArrayList<EngageMMessage> importantMessages = importantCache.importantMessages.get(conversationId);
                        // setData ignores null, so when the cache has no list for this
                        // conversation the rows already shown stay in the adapter while the empty
                        // layout is displayed.
                        if(importantMessages!=null && importantMessages.size()!=0){
                            messagesView.setVisibility(View.VISIBLE);
                        }else{
                            adapter.notifyDataSetChanged();
                            findViewById(R.id.empty_list_layout).setVisibility(View.VISIBLE);
                            messagesView.setVisibility(View.GONE);
                        }
                        adapter.setData(importantMessages);
                    }
                    break;
                case 279:
                case 280:
                    // For these types msg.obj is the HashMap built in cacheModified: it holds
                    // "engagemessage" or "message_id", and on failure also "status" and "err".
                    ArrayList<EngageMMessage> importantMessages = null;
                    String messageid = null;
                    HashMap<String, Object> hashMap = (HashMap<String, Object>)msg.obj;
                    if(code == 4){
                        String status = "";
                        if(hashMap.containsKey("status")){
                            status = (String) hashMap.get("status");
                        }
                        String errorText = (String) hashMap.get("err");
                        // Failures go further only for request type 279 while an adapter exists;
                        // failures of type 280 are dropped here.
                        if (adapter == null || msg.arg1 != 279) {
                            return;
                        }else if((status == null || status.trim().length() == 0)){
                            if(errorText != null && errorText.trim().length() != 0){
                                Utility.showHeaderToast(_instance.get(), errorText, 0);
                            }
                        }else if(status.equals("MSG_DELETED")){
                            Utility.showHeaderToast(_instance.get(), errorText, 0);
                        }else if(status.equals("INVALID_MESSAGE")){
                            String msg_string = getString(R.string.str_no_ack_msg_found);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    baseIntsance.get(),R.style.customMaterialDialogNoTiitle);
                            alertDialog.setMessage(msg_string);
                            alertDialog.setPositiveButton(
                                    getString(R.string.ok),
                                    new DismissDialogListener(this));
                            alertDialog.setCancelable(false);
                            AlertDialog dialog = alertDialog.create();
                            UiUtility.showThemeAlertDialog(dialog, _instance.get(), null);
                        }
                        // Rebinding undoes the mark-as-read look: onBindViewHolder puts back the
                        // white background and full alpha and hides the progress bar that the row
                        // click set.
                        adapter.notifyDataSetChanged();
                    }else if(code == 3 && id == 279){
                        if (hashMap.containsKey ("engagemessage") &&
                                hashMap.get("engagemessage") instanceof EngageMMessage) {
                            EngageMMessage chatMessage = (EngageMMessage) hashMap.get("engagemessage");
                            messageid= chatMessage.id;

                            importantMessages = getMessageById(messageid);
                        }else if(hashMap.containsKey("message_id")){
                            messageid = (String) hashMap.get("message_id");
                            importantMessages = getMessageById(messageid);
                        }
                        if(importantMessages.size() == 0){
                            findViewById(R.id.empty_list_layout).setVisibility(View.VISIBLE);
                            messagesView.setVisibility(View.GONE);
                        }else{
                            messagesView.setVisibility(View.VISIBLE);
                        }
                        adapter.setData(importantMessages);
                    }
                    break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle bundle) {
        Log.d("ImportantMessageList", "onCreate() - BEGIN");

        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        setContentView(R.layout.important_list);
        AnalyticsUtility.sendScreenName("a_important_messaging_lis");
        // If the service is not running yet, view setup and the request wait for
        // onServiceStartCompleted.
        if (PushService.isRunning) {
            callOnCreate();
            showProgressDialog();
            RequestUtility.sendImportantChatsRequest(_instance.get(), conversationId, _instance.get(), getIHttpTransactionListener());
        }
        Log.d("ImportantMessageList", "onCreate() - END");
    }

    private void handleBackKey() {
        // Sets the inherited isActivityPerformed flag before finishing, then plays the closing
        // transition.
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition(_instance.get());
    }

    @Override
    public MResponse cacheModified(MTransaction mTransaction) {
        Log.d("ImportantMessageList", "cacheModified() - BEGIN");
        HashMap<String, Object> hashMap = mTransaction.mResponse.response;
        // The base class sees the transaction first; this screen acts only when the returned
        // response is not marked handled.
        MResponse mResponse = super.cacheModified(mTransaction);
        int id = mTransaction.requestType;
        errorText = "";

        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                Message message;
                errorText = mResponse.errorString;
                if(id == 445){
                    // The progress dialog opened with the important-chats request is dismissed on
                    // both failure and success.
                    dismissProgressDialog();
                    message = mHandler.obtainMessage(1,
                            id,
                            4, errorText);
                    mHandler.sendMessage(message);
                }else if(id == 279){
                    HashMap<String, Object> map = new HashMap<>();
                    if(hashMap!=null && hashMap.get("error")!=null){
                        // String concatenation turns a missing status inside the error map into
                        // the text "null", which matches neither status branch in handleUI, so
                        // only the list refresh runs.
                        map.put("status",""+((HashMap<String, Object>)hashMap.get("error")).get("status"));
                    }
                    Object extraInfo = mTransaction.extraInfo;
                    if (extraInfo instanceof EngageMMessage) {
                        EngageMMessage chatMessage = (EngageMMessage) extraInfo;
                        map.put("engagemessage", chatMessage);
                    } else {
                        // Any extraInfo that is not an EngageMMessage must be a String[] whose
                        // first element is the message id; another type fails this cast.
                        String[] args = (String[]) extraInfo;
                        map.put("message_id", args[0]);
                    } map.put("err", errorText);
                    message = mHandler.obtainMessage(1, id, 4,map);
                    mHandler.sendMessage(message);
                }
            } else {
                Message message;
                if(id == 445){

                    dismissProgressDialog();
                    // Success sends no payload, since handleUI reads the refreshed list straight
                    // from the cache.
                    message = mHandler.obtainMessage(1,
                            id,
                            3);
                    mHandler.sendMessage(message);
                }else if(id == 279){
                    HashMap<String, Object> map = new HashMap<>();
                    Object extraInfo = mTransaction.extraInfo;
                    if (extraInfo instanceof EngageMMessage) {
                        EngageMMessage chatMessage = (EngageMMessage) extraInfo;
                        map.put("engagemessage", chatMessage);
                    } else {
                        String[] args = (String[]) extraInfo;
                        map.put("message_id", args[0]);
                    }
                    message = mHandler.obtainMessage(1, id, 3,map);
                    mHandler.sendMessage(message);
                }
            }
        }
        Log.d("ImportantMessageList", "cacheModified() - END");
        return mResponse;
    }

    /**
     * Removes the first message whose id equals messageId, ignoring case, from the cache's own
     * list and returns that same list; with no match the list comes back unchanged. A list must
     * already be cached for conversationId, because size() is called on it directly.
     */
    public ArrayList<EngageMMessage> getMessageById(String messageId) {
        MAConversationCache importantCache = MAConversationCache.getInstance();
        ArrayList<EngageMMessage> importantMessages = importantCache.importantMessages.get(conversationId);
        int length = importantMessages.size();
        String id;
        for (int index = 0; index < length; ++index) {
            id = (importantMessages.get(index)).id;
            if (id != null && id.equalsIgnoreCase(messageId)) {
                importantMessages.remove(index);
                return importantMessages;
            }
        }
        return importantMessages;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.img_back){
            handleBackKey();
        }
    }
     @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key routes back through handleBackKey.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            handleBackKey();
        }
        // The home item is acted on but still passed to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onServiceStartCompleted() {
        Log.d("ImportantMessageList", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        if(_instance==null || _instance.get()==null)
            _instance = new WeakReference<ImportantMessageListScreen>(this);
        callOnCreate();
        showProgressDialog();
        RequestUtility.sendImportantChatsRequest(_instance.get(), conversationId, _instance.get(), getIHttpTransactionListener());
        Log.d("ImportantMessageList", "onServiceStartCompleted() : END ");
    }
}
