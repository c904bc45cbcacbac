/*
 * Activity that lets the user type a quick reply to a chat notification. onCreate builds the
 * layout through callOnCreate, which runs onNewIntent to read the conversation, sender and app ids
 * from the intent extras, fill in the sender label and cancel the notification. When PushService
 * is running, a send click queues ack and chat requests through RequestUtility and adds the
 * message to the cached conversation. Otherwise the click posts the reply on a worker thread
 * through sendReplyOverHttp. The launch link finishes this activity and starts the app's launch
 * intent.
 */
package com.ms.engage.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CustomNotification extends AppCompatActivity implements View.OnClickListener {
    /**
     * Weak self-reference used as the Context for preferences, colours and the session cookie.
     */
    protected WeakReference<CustomNotification> _instance;
    Button sendButton;
    private String convId;
    private String senderId;
    private String appId;
    private boolean isGroupConv;
    private EditText messageEdit;
    private SharedPreferences prefs;
    /**
     * Id of the notification that opened this screen; onNewIntent cancels it, and it falls back to
     * 0 when the extra is missing.
     */
    private int notifyId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("CustomNotification", "onCreate() BEGIN");
        // requestWindowFeature must run before content is set, so it comes before callOnCreate
        // calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        _instance = new WeakReference(this);
        // prefs must be set here because onStart and onResume write to it.
        prefs = PulsePreferencesUtility.INSTANCE.get(_instance.get());
        callOnCreate();
        Log.d("CustomNotification", "onCreate() End");
    }

    @Override
    protected void onStart() {
        Log.d("CustomNotification", "onStart() Begin");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isMinimized",false);
        editor.apply();
        super.onStart();
        Log.d("CustomNotification", "onStart() End");
    }

    protected void onDestroy() {
        Log.d("CustomNotification", "onDestroy() Begin");
        super.onDestroy();
        // Resets the flag that a send through the push path sets to true.
        Cache.isPushSubscribedSuccessfully = false;
        Log.d("CustomNotification", "onDestroy() End");
    }

    protected void onResume() {
        Log.d("CustomNotification", "onResume() Begin");
        super.onResume();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isMinimized",true);
        editor.apply();
        Log.d("CustomNotification", "onResume() End");
    }

    protected void callOnCreate() {
        setContentView(R.layout.activity_custom_notification);
        messageEdit = findViewById(R.id.edtMsg);
        sendButton = findViewById(R.id.btnSend);
        // onNewIntent is called directly, so the first intent gets the same extras handling as
        // later ones; it needs sendButton already found, because it attaches the click listener to
        // it.
        onNewIntent(getIntent());
        // Send starts disabled, tinted by a colour state that the theme helper builds from the
        // action colour and grey.
        sendButton.setEnabled(false);
        sendButton.setBackgroundTintList(MAThemeUtil.INSTANCE.getLastBtnColorState(ContextCompat.getColor(_instance.get(), R.color.compose_final_action_color), ContextCompat.getColor(_instance.get(), R.color.grey)));
        messageEdit.addTextChangedListener(new CustomNotificationTextWatcher(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("CustomNotification", "onNewIntent() Begin");
        Log.d("CustomNotification", "getBundleData() Begin");

        convId = intent.getStringExtra("convId");
        appId = intent.getStringExtra("appId");
        senderId = intent.getStringExtra("senderId");
        notifyId = intent.getIntExtra("notifyId",0);
        isGroupConv = intent.getBooleanExtra("isGroupConv",false);

        // The sender label uses the cached conversation's name, not senderId; with no cached
        // conversation the label shows a single space, and a null name leaves the label untouched.
        MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(convId);
        String 	senderName = "";
        if (conv != null) {
            senderName = conv.name;
        }

        if(senderName != null){
            senderName = " " + senderName;
            ((TextView)findViewById(R.id.txtSender)).setText(senderName);
        }

        findViewById(R.id.txtlaunchApp).setOnClickListener(this);

        String labelTxt;
        // appId must be present in the intent; for any app id other than OfficeChat the label is
        // rewritten with the app's name, otherwise the layout's text stays.
        if(!appId.equalsIgnoreCase("OfficeChat")){
            labelTxt = getString(R.string.str_open_app) + " " + KUtility.INSTANCE.getAppName(_instance.get());
            ((TextView)findViewById(R.id.txtlaunchApp)).setText(labelTxt);
        }

        sendButton.setOnClickListener(this);
        Log.d("CustomNotification", "getBundleData() End");
        NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancelling by the passed id removes the notification being replied to.
        notificationMgr.cancel(notifyId);
        super.onNewIntent(intent);
        Log.d("CustomNotification", "onNewIntent() End");
    }

    protected IHttpTransactionListener getIHttpTransactionListener(){
        // Overridable hook; here it returns the shared Cache handler used for both the ack and the
        // send requests.
        return Cache.responseHandler;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSend) {
            boolean isConnected = Utility.isNetworkAvailable(getApplicationContext());
            String msgText = messageEdit.getText().toString().trim();
            if (isConnected) {
                // With the push service running, the reply is queued through RequestUtility and
                // added to the local conversation; otherwise it is posted directly on a new
                // thread.
                if(PushService.isRunning){
                    Cache.isPushSubscribedSuccessfully = true;
                    if(isGroupConv){
                        // Group rooms pass "0" where one-to-one chats pass senderId; the other
                        // fields are the same.
                        String roomArgs[] ={Engage.sessionId, "0", "", "F", "", convId,"","false"};
                        RequestUtility.sendAckMsgOverHttp(roomArgs, null, getIHttpTransactionListener());
                    }else{
                        String[] actionArgs = { Engage.sessionId, senderId, "", "F", "", convId,"","false" };
                        RequestUtility.sendAckMsgOverHttp(actionArgs, null, getIHttpTransactionListener());
                    }
                    MConversation oneOneConv = MAConversationCache.getInstance().getConversationFromMaster(convId);
                    // The current time in milliseconds serves as the message id and its timestamp,
                    // and the same value goes into the send request below.
                    long itemId = System.currentTimeMillis();
                    if(oneOneConv!=null) {
                        // The outgoing message becomes the cached conversation's last message and
                        // last activity time before the send request is issued.
                        EngageMMessage msg = new EngageMMessage(Engage.felixId, itemId + "", msgText.getBytes(), (byte) 0, (byte) 1, Long.parseLong(itemId + ""), Engage.myFullName);
                        msg.strDateTime = TimeUtility.formatTime(msg.dateTime);
                        msg.conv = oneOneConv;
                        oneOneConv.lastMessage = msg;
                        oneOneConv.addMessage(msg);
                        oneOneConv.setLastActiveAt(msg.dateTime);
                    }

                    // "&" is escaped as "&amp;" before sending.
                    String[] arg_SendMsg = { Engage.sessionId, convId, Engage.felixId, isGroupConv?"groupchat":"chat", itemId + "", Engage.myFullName, msgText.replaceAll("&", "&amp;"),"false","","","true"};
                    AnalyticsUtility.sendEventOnScreen("NA", "conversation", "messages_stats", "replied_from_notif");
                    RequestUtility.sendChatMsgOverHttpInBackground(arg_SendMsg, null, null, getIHttpTransactionListener());
                }else{
                    new Thread(() -> sendReplyOverHttp(this, msgText)).start();
                }

            }
            else {
                MAToast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG);
            }

            // The activity finishes after any send click, whatever the outcome; in the thread path
            // the request keeps running after finish.
            finish();
        }else if(v.getId()==R.id.txtlaunchApp) {
            String packageName = getPackageName();

            // For the OfficeChat app id, the launch link opens a fixed package instead of this
            // one.
            if(appId.equalsIgnoreCase("OfficeChat")){
                packageName = "com.ms.officechat";
            }

            finish();
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            // getLaunchIntentForPackage returns null when the package has no launcher entry, so
            // the target package must be installed and launchable.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
    /**
     * Posts a reply directly and blocks the calling thread. Timeouts are 30s connect, 10s write
     * and 60s read. The activity is finished only on HTTP 200; any other status or an IOException
     * tells the user in a toast that the reply was not sent.
     */
    public static void sendReplyOverHttp(CustomNotification activity, String message) {
        try {
            final String LOGTAG = "isValidaRedirectUrl";
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            long uniqueID = System.currentTimeMillis();
            // The endpoint is built from the stored domain over HTTPS.
            String str_url = "https://" + Utility.getDomainUrl(activity) + "/api/httpsMessaging";
            String messageCommand = "groupchat";
            if(!activity.isGroupConv)
                messageCommand = "chat";
            String messageType = "true";
            String messageDetailsAttachmentType = "";
            String messageDetailsAttachmentId  ="";
            String str_request;
            // The argument order and the "&" escape match the chat request built in onClick.
            String[] chatArg = {Engage.sessionId,activity.convId,Engage.felixId, messageCommand, uniqueID+"",Engage.myFullName,message.replaceAll("&", "&amp;"),"false",messageDetailsAttachmentType,messageDetailsAttachmentId,messageType};
            // The chat command is encoded first, then wrapped together with its conversation id
            // and unique id (chatArg[1] and chatArg[4]) into the JSON body posted below.
            str_request = RequestEncoder.getInstance().encode(-210, chatArg);
            MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            String gethttpsString = JsonEncoder.getInstance().encode(12, new String[]{Engage.felixId, Engage.sessionId, str_request, chatArg[1], chatArg[4]}, new Object());
            RequestBody body = RequestBody.create(MEDIA_TYPE, gethttpsString.getBytes());
            // The session cookie is sent as the Cookie header of the request.
            Request.Builder requestBuilder = new Request.Builder().addHeader("Cookie", Utility.getSessionCookie(activity._instance.get()));
            requestBuilder.url(str_url);
            requestBuilder.post(body);
            Request request = requestBuilder.build();
            OkHttpClient client = okHttpClient;
            // try-with-resources closes the response on every path.
            try (Response execute = client.newCall(request).execute()) {
                if (execute.isSuccessful() && execute.code() == 200) {
                    Log.d(LOGTAG, "isSuccessful: " + execute.toString());
                    activity.finish();
                } else {
                    MAToast.makeText(activity.getApplicationContext(), R.string.str_reply_failed, Toast.LENGTH_LONG);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            MAToast.makeText(activity.getApplicationContext(), R.string.str_reply_failed, Toast.LENGTH_LONG);
        }
    }
}
