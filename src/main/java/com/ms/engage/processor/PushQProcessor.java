/*
 * Sends queued push-channel transactions over the socket on a background thread and tracks the
 * socket connection state as a static status code. Queue callbacks and socketConnected call
 * processTransactionQ2, which starts a worker running run when PushQHandler has a transaction and
 * no worker is flagged as running. run walks the queue by index: it removes items once they are
 * sent or reported, and steps past items it leaves in place. The socket callbacks update
 * socketConnectStatus and the connection banner shown through BaseActivity. When the socket is
 * unreachable, socketNotReachable switches to HTTP fallback and moves the queued transactions to
 * TransactionQManager as HTTP POST requests.
 */
package com.ms.engage.processor;

import android.content.Context;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.callback.ISocketStateChanged;
import com.ms.engage.callback.ITransactionQCallback;
import com.ms.engage.communication.JsonDecoder;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.communication.ResponseDecoder;
import com.ms.engage.handler.PushQHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;

import ms.imfusion.comm.IHttpTransactionListener;

/**
 * Acts as the queue listener, the worker body and the socket-state listener at once. Its state
 * fields are static, so every instance shares the same status, current transaction and running
 * flag.
 */
public class PushQProcessor implements ITransactionQCallback, Runnable, ISocketStateChanged {

    // Connect Status :: -1 - Default | 1 - Connected | 2 - Connecting | 3 - Not connected
    protected static int socketConnectStatus = -1;
    /**
     * Set before a worker thread starts and cleared when that worker ends. processTransactionQ2
     * checks it before starting another thread.
     */
    public static boolean isThreadRunning     = false;
    /**
     * Transaction the worker is handling. transactionAdded starts processing only while this is
     * null.
     */
    public static Transaction currentTransaction = null;
    /**
     * Held softly, so get() can return null once the context is collected; run uses it for the
     * network and airplane-mode checks.
     */
    protected static SoftReference<Context> context;
    /**
     * Guards each assignment of currentTransaction and each pass of the worker loop.
     */
    protected final Object TRANSACTION_Q_LOCK = new Object();
    protected static JsonDecoder jdecoder;
    protected static JsonEncoder jencoder;
    protected static RequestEncoder xmlencoder;
    protected static ResponseDecoder xmldecoder;
    protected static IHttpTransactionListener iGotResponseListener;
    /**
     * Set when the current item was removed from the queue. While it is set the worker does not
     * advance its index, so the same position is read again on the next pass.
     */
    private boolean awaitingResponse = false;

    /**
     * Resets the shared status to default and replaces the shared context and the static encoders
     * and decoders for every instance.
     */
    public PushQProcessor(Context context){
        PushQProcessor.context    = new SoftReference<>(context);
        jdecoder        = new JsonDecoder();
        jencoder        = new JsonEncoder();
        xmlencoder      = new RequestEncoder();
        xmldecoder      = new ResponseDecoder();
        socketConnectStatus = -1; // reset to default
    }

    /**
     * Status -1 always restores the default. Otherwise the state becomes 3 only if it is currently
     * 1, or if the caller passes status 3 with errorCode -1. Example: current 2, status 3,
     * errorCode 5 leaves it at 2.
     */
    @Override
    public void resetStatus(int status, int errorCode) {
        Log.d("PushQProcessor","reset socket Status() : BEGIN socketConnectStatus " + socketConnectStatus + " status " + status +" Extra info "+errorCode);
        if (status == -1) {
            socketConnectStatus = -1; // Setting to default state
        } else if (socketConnectStatus == 1 || ((status == 3 && errorCode == -1))) {
            socketConnectStatus = 3;// Socket got disconnected
        }
        Log.d("PushQProcessor","reset socket Status() : END"+socketConnectStatus);
    }

    /**
     * Reads the next transaction into currentTransaction under the lock. It starts a
     * maximum-priority thread only when that transaction exists and no worker is flagged. The flag
     * is set before start(), so a second call made before run() begins does not start a second
     * thread.
     */
    private void processTransactionQ2() {
        Log.d("PushQProcessor", "processTransactionQ() : BEGIN");
        synchronized (TRANSACTION_Q_LOCK) {
            currentTransaction = PushQHandler.getNextTransaction();
            Log.d("PushQProcessor", "processTransactionQ() : current transaction " + currentTransaction);
            if(currentTransaction != null && !isThreadRunning) {
                isThreadRunning = true;
                Thread thread = new Thread(this);
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
            }
        }
        Log.d("PushQProcessor","processTransactionQ() : END");
    }

    public static int getSocketConnectStatus() {
        return socketConnectStatus;
    }

    /**
     * Restores the default status directly, without the banner handling done by the socket
     * callbacks.
     */
    public static void resetSocketStatusValues() {
        socketConnectStatus = -1;
    }

    //region ITransactionQCallback methods
    @Override
    public void transactionAdded(Transaction item) {
        // Starts processing only when nothing is current. A running worker sees new items anyway,
        // because run rereads the queue size on each pass.
        Log.d("PushQProcessor","transactionAdded() : BEGIN");
        if(currentTransaction == null) {
            processTransactionQ2();
        }
        Log.d("PushQProcessor","transactionAdded() : END");
    }

    @Override
    public void transactionRemoved(Transaction item) {
        // Used while not in HTTP fallback. It reacts only when the removed item has the same id as
        // the current one: it logs analytics for type 12, clears the current item and starts the
        // next one. In fallback it only clears the current item and starts nothing.
        Log.d("PushQProcessor","transactionRemoved() : BEGIN");
        if(!Cache.isHTTPFallback) {
            if (currentTransaction != null && item != null && currentTransaction.id == item.id) {
                //region Analytics => handle the analytics for failed messages.
                if(item.requestType == 12) {
                    // Three outcomes for type 12. A chat send keeps the action
                    // push_channel_failure and picks the label by network availability. A non-chat
                    // send with network gets send_msg_failed. A non-chat send without network also
                    // changes the action to network_not_available.
                    String eventLabel ;
                    String eventAction = "push_channel_failure";
                    String eventCategory = "conversation";
                    String screenName = "a_team_conversation";
                    if(item.requestParam[3] != null &&
                            item.requestParam[3].equals("chat")) {
                        screenName = "a_coworker_conversation";
                        if (Utility.isNetworkAvailable(PushService.getPushService()))
                            eventLabel = "send_msg_failed";
                        else {
                            eventLabel = "send_msg_failed_no_network";
                        }
                    }
                    else if(Utility.isNetworkAvailable(PushService.getPushService())) {
                        eventLabel = "send_msg_failed";
                    } else{
                        eventAction = "network_not_available";
                        eventLabel = "send_msg_failed_no_network";
                    }
                    AnalyticsUtility.sendEventOnScreen(screenName, eventCategory,
                            eventAction, eventLabel);

                }
                //endregion Analytics
                synchronized (TRANSACTION_Q_LOCK) {
                    currentTransaction = null;
                }
                processTransactionQ2();
            }
        }else{
            synchronized (TRANSACTION_Q_LOCK) {
                currentTransaction = null;
            }
        }
        Log.d("PushQProcessor","transactionRemoved() : END");
    }

    /**
     * Clearing the queue and modifying an item are both ignored here.
     */
    @Override
    public void transactionQCleared() {
    }

    @Override
    public void transactionModified(Transaction item) {

    }
    //endregion

    //region Runnable methods
    @Override
    public void run() {
        // Processes items from index 0 onward.
        isThreadRunning = true;
        Log.d("PushQProcessor","run() : BEGIN");
        // Snapshot of the queue size, refreshed at the end of each pass so that items added during
        // the run are counted.
        int count = PushQHandler.qSize();
        int currentElement=0;
        // Runs while the flag is set; a null entry clears the flag and ends the loop at once.
        while (isThreadRunning || currentElement < count) {
            synchronized (TRANSACTION_Q_LOCK) {
                currentTransaction = PushQHandler.getTransactionAt(currentElement);
                Log.d("PushQProcessor", "run() : # currentTransaction  " + currentTransaction);
                // Cleared each pass; only a branch that removes the item sets it again.
                awaitingResponse = false;

                // A null entry at the index ends the worker and clears the flag, so a later
                // processTransactionQ2 can start a new one. An item is sent only if one of these
                // holds: its EngageMMessage has ackStatus 0 or 1, it has no extraInfo and is type
                // 66 or 214, or it has extraInfo and is type 688.
                if ((currentTransaction == null)) {
                    isThreadRunning = false;
                    break;
                } else if ((currentTransaction.extraInfo != null &&
                        (((EngageMMessage)currentTransaction.extraInfo) != null) &&
                        (((EngageMMessage)currentTransaction.extraInfo).ackStatus == 0 || ((EngageMMessage)currentTransaction.extraInfo).ackStatus == 1)) ||
                        (currentTransaction.extraInfo ==null && (currentTransaction.requestType == 66 ||
                                currentTransaction.requestType == 214)) ||
                        (currentTransaction.extraInfo !=null && currentTransaction.requestType == 688)) {
                    // region Now check the network availability and then send it
                    if (Utility.isNetworkAvailable(PushQProcessor.context.get())) {
                        Log.d("PushQProcessor", "run() : sending currentTransaction " + currentTransaction.requestType);
                        // sendIM returns false when the item was not sent, and the branches below
                        // read that result. Its response map is checked afterwards for IM_ACK.
                        boolean isConversationTransactionSent = PushService.getPushService().sendIM(currentTransaction);
                        Log.d("PushQProcessor","run() : SENT transaction --- "+isConversationTransactionSent);
                        if(currentTransaction.mResponse.response.containsKey("IM_ACK")) {
                            // An IM_ACK of 1 restarts the push listener with this object as the
                            // socket callback and stops the worker without removing the item. The
                            // item stays queued until socketConnected calls processTransactionQ2
                            // again.
                            if ((Integer) currentTransaction.mResponse.response.get("IM_ACK") == 1) {
                                // need to connect Push Listener
                                PushService.getPushService().startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId,this);
                                currentTransaction = null;
                                isThreadRunning = false;
                                return;
                            }
                        }
                        // now handle the response for different type of send message
                        else if (currentTransaction.requestType == 264 || currentTransaction.requestType == 66) {
                            // Types 264 and 66 are removed after the send attempt, whether or not
                            // it succeeded, except in the case checked next.
                            awaitingResponse = true;
                            Log.d("PushQProcessor","run() :  currentTransaction is "+currentTransaction);
                            // An unsent type 66 whose seventh parameter is empty also restarts the
                            // listener and returns, leaving the item queued for the next worker.
                            if (!isConversationTransactionSent && currentTransaction.requestType == 66 &&
                                    currentTransaction.requestParam.length != 0 &&
                                    currentTransaction.requestParam[6].isEmpty()) {
                                PushService.getPushService().startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId,this);
                                currentTransaction = null;
                                isThreadRunning = false;
                                return;
                            }
                            PushQHandler.removeObj(currentTransaction);
                            Log.d("PushQProcessor","run() :  after removing currentTransaction is " + currentTransaction);
                        } else if (currentTransaction.requestType == 214) {
                            // Type 214 is always removed. If it was not sent, the error and its
                            // eighth parameter are first passed to its push listener.
                            awaitingResponse = true;
                            Log.d("PushQProcessor","run() :  currentTransaction is "+currentTransaction);
                            if (!isConversationTransactionSent) {
                                currentTransaction.mResponse.response.put("gotResponse", "errorMessage");
                                currentTransaction.mResponse.response.put("extraInfo", (currentTransaction.requestParam)[7]);
                                if (currentTransaction != null && currentTransaction.pushListener != null)
                                    currentTransaction.pushListener.gotPush(currentTransaction);
                            }
                            PushQHandler.removeObj(currentTransaction);
                            Log.d("PushQProcessor","run() :  after removing currentTransaction is " + currentTransaction);
                        } else if (currentTransaction.requestType == 688) {
                            Log.d("PushQProcessor","run() :  currentTransaction is "+currentTransaction);
                            // Type 688 is removed only when sent. Otherwise awaitingResponse stays
                            // false, so the index advances and the item waits in the queue.
                            if(isConversationTransactionSent){
                                awaitingResponse = true;
                                PushQHandler.removeObj(currentTransaction);
                            }
                            Log.d("PushQProcessor","run() :  after removing currentTransaction is " + currentTransaction);
                        }

                    } else {
                        Log.d("PushQProcessor", " No Network!!");

                        // With no network, type 264 is dropped without notifying any listener.
                        if ((currentTransaction.requestType == 264)) {
                            awaitingResponse = true;
                            PushQHandler.removeObj(currentTransaction);
                        } else {
                            // Other types report the error text to their push listener. A
                            // message's ackStatus is set to 1 first, which keeps it eligible for a
                            // later send.
                            String error = "No data network available";
                            if (Utility.isAirplaneMode(context.get())) {
                                error = "In Airplane mode";
                            }
                            // PROCESSING MODIFIED TRANSACTION IF NO PASSED NETWORK IS AVAILABLE
                            if (currentTransaction.extraInfo != null) {
                                ((EngageMMessage) currentTransaction.extraInfo).ackStatus = 1;
                            }
                            currentTransaction.mResponse.response.put("gotResponse", error);
                            if (currentTransaction != null && currentTransaction.pushListener != null)
                                currentTransaction.pushListener.gotPush(currentTransaction);

                            //safe null operator
                            if (currentTransaction.extraInfo != null) {
                                // Only items with extraInfo are removed. Types 66 and 214 without
                                // extraInfo stay queued while the index moves past them.
                                awaitingResponse = true;
                                PushQHandler.removeObj(currentTransaction);
                            }
                        }
                    }
                    //endregion
                } else {
                    // An item that fails the send filter is left in place and the worker moves
                    // past it.
                }
                // The index advances only when nothing was removed. Example: with 3 items and
                // index 0 held back, the next pass reads index 1; after a removal it reads index 0
                // again.
                if (!awaitingResponse) {
                    Log.d("PushQProcessor", "run() :  last** currentTransaction is " + currentTransaction);
                    currentTransaction = null;
                    ++currentElement;
                }
                count = PushQHandler.qSize();
                Log.d("PushQProcessor", "run() : currentTrans " + currentTransaction + " currentElement " + currentElement + " count " + count);
            }

        }
        Log.d("PushQProcessor","run() : END");
    }//endregion

    //region ISocketStateChanged methods
    @Override
    public void socketConnected() {
        // When a UI instance exists and the status was 2 or 3, the banner is hidden, and
        // "Connected!" is shown unless a push subscription already succeeded.
        Log.d("PushQProcessor", "socketConnected() : BEGIN" + socketConnectStatus + "::Cache.isPushSubscribedSuccessfully :: " + Cache.isPushSubscribedSuccessfully);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            if (socketConnectStatus != -1 && (socketConnectStatus == 2 || socketConnectStatus == 3)) {
                BaseActivity.baseIntsance.get().hideSocketNotifMessage();
                socketConnectStatus = 1;
                if (!Cache.isPushSubscribedSuccessfully) {
                    BaseActivity.baseIntsance.get().handleSocketConnectionMessage(socketConnectStatus, "Connected!");
                }
            }
        }
        // Set to 1 even without a UI, then queue processing resumes for items left behind by an
        // earlier listener restart.
        socketConnectStatus = 1;
        processTransactionQ2();
        Log.d("PushQProcessor", "socketConnected() : END");
    }

    @Override
    public void socketConnecting() {
        // Only the move from 3 to 2 is recorded, and only when a UI instance exists. Any banner is
        // hidden and no new one is shown.
        Log.d("PushQProcessor", "socketConnecting() : BEGIN" + socketConnectStatus + "::Cache.isPushSubscribedSuccessfully :: " + Cache.isPushSubscribedSuccessfully);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            if (socketConnectStatus != -1 && socketConnectStatus == 3) {
                BaseActivity.baseIntsance.get().hideSocketNotifMessage();
                socketConnectStatus = 2;
                if (!Cache.isPushSubscribedSuccessfully) {
                    // no message is shown while connecting
                }
            }
        }
        Log.d("PushQProcessor", "socketConnecting() : END");
    }

    @Override
    public void socketDisconnected() {

        // With a UI instance and a non-default status, the state moves to 3 and "Disconnected!" is
        // shown unless the subscription succeeded.
        Log.d("PushQProcessor", "socketDisconnected() : BEGIN" + socketConnectStatus + "::Cache.isPushSubscribedSuccessfully :: " + Cache.isPushSubscribedSuccessfully);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null) {
            if (socketConnectStatus != -1) {
                BaseActivity.baseIntsance.get().hideSocketNotifMessage();
                socketConnectStatus = 3;
                if (!Cache.isPushSubscribedSuccessfully) {
                    BaseActivity.baseIntsance.get().handleSocketConnectionMessage(socketConnectStatus, "Disconnected!");
                }
            }
        }
        // The default state also becomes 3. Without a UI instance, a status of 1 or 2 is left
        // unchanged.
        if (socketConnectStatus == -1) {
            socketConnectStatus = 3;
        }
        Log.d("PushQProcessor", "socketDisconnected() : END");
    }

    @Override
    public void socketNotReachable(String errorMessage) {
        // Switches to HTTP: stops message-status checks, subscribes over HTTP with the error text
        // and starts polling for unread conversations. isHTTPFallback makes transactionRemoved
        // stop starting new work.
        Log.d("PushQProcessor","socketNotReachable : BEGIN");
        Log.w("PushQProcessor","socketNotReachable : MOVED TO HTTP FALLBACK");
        // We need to stop the message status check method here
        if(PushService.getPushService() != null) {
            PushService.getPushService().stopMessageStatusChecking();
        }

        Cache.fromSocketError = true;
        RequestUtility.sendSubscribeOverHttp(errorMessage, "SOCKET_ERROR");
        Cache.isHTTPFallback = true;

        if(PushService.getPushService() != null){
            PushService.getPushService().startUnreadConvPollStatusChecking();
        }

        // Every queued entry is removed from the push queue. Null entries and types 274 and 264
        // are dropped without an HTTP resend.
        if (PushQHandler.qSize() != 0) {
            //Read the transaction from Q and encode and send over http
            for (Transaction mTransaction : PushQHandler.getAllTransactions()){
                if (mTransaction != null ) {
                    int requestType = mTransaction.requestType;
                    if(requestType == 274 ||
                            requestType == 264){
                        // not resent over HTTP
                    }else {
                        // Each resent item becomes a POST to the messaging endpoint. Its original
                        // parameters are encoded into the third slot after the session
                        // identifiers.
                        String ext = Constants.JSON_GET_URL + "httpsMessaging";
                        mTransaction.url = ext;
                        String encoded = RequestEncoder.getInstance().encode(mTransaction.requestType, mTransaction.requestParam);
                        // Some original parameters are kept after the encoded body. Type 66 keeps
                        // its sixth, fourth and eighth (8 parameters in, 6 out), types 12 and 688
                        // keep their second and fifth, and all other types keep none.
                        if (mTransaction.requestType == 66) {
                            String[] param = new String[6];
                            param[0] = Engage.felixId;
                            param[1] = Engage.sessionId;
                            param[2] = encoded;
                            param[3] = mTransaction.requestParam[5];
                            param[4] = mTransaction.requestParam[3];
                            param[5] = mTransaction.requestParam[7];
                            mTransaction.requestParam = param;
                        } else if (mTransaction.requestType == 12) {
                            String[] param = new String[5];
                            param[0] = Engage.felixId;
                            param[1] = Engage.sessionId;
                            param[2] = encoded;
                            param[3] = mTransaction.requestParam[1];
                            param[4] = mTransaction.requestParam[4];
                            mTransaction.requestParam = param;
                        } else if (mTransaction.requestType == 688) {
                            String[] param = new String[5];
                            param[0] = Engage.felixId;
                            param[1] = Engage.sessionId;
                            param[2] = encoded;
                            param[3] = mTransaction.requestParam[1];
                            param[4] = mTransaction.requestParam[4];
                            mTransaction.requestParam = param;
                        }else {
                            String[] param = new String[3];
                            param[0] = Engage.felixId;
                            param[1] = Engage.sessionId;
                            param[2] = encoded;
                            mTransaction.requestParam = param;
                        }
                        mTransaction.apiType = 1;
                        mTransaction.httpType = 1;
                        mTransaction.method = "POST";
                        // Responses go to the shared Cache handler instead of the push listener,
                        // and the item joins the HTTP queue.
                        mTransaction.listener = Cache.responseHandler;
                        Log.d("PushQProcessor", "socketNotReachable : request type " + mTransaction.requestType);
                        TransactionQManager.getInstance().addHttpMsgToQueue(mTransaction);
                    }
                }
                PushQHandler.removeObj(mTransaction);
            }
        }
        Log.d("PushQProcessor","socketNotReachable : END");
    }

    //endregion

}
