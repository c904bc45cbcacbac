/*
 * Reports typing activity in a chat EditText for one conversation and, in hyper-real-time mode,
 * streams the individual edits. setTextWatcher must run first: it stores a soft context, the
 * EditText and the conversation, then attaches a TypingTextWatcher. Status becomes composing when
 * the text length changes, becomes paused after a 5-second TimerTask and becomes inactive when the
 * text is emptied or the screen leaves; sendStatus2 reports each change. beforeTextChanged and
 * onTextChanged classify each edit as add, delete or replace, and sendText2 sends its type, count,
 * text and span. Status and the pause task are shared between the UI thread and the timer thread
 * under the handler's lock.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.ms.engage.Cache.DebugLogger;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

import ms.imfusion.model.MConversation;

public class TypingIndicatorHandler {

    /**
     * Edit kinds held in changeType; INVALID means no edit is pending, and sendText2 maps ADD,
     * DELETE and REPLACE to a, d and r.
     */
    public static final int INVALID = 1000;
    public static final int ADD = 1001;
    public static final int DELETE = 1002;
    public static final int REPLACE = 1003;
    /**
     * Static, so the hyper_real_time preference read by any watcher or pause task applies to every
     * handler instance.
     */
    private static boolean hyperRealTime;
    private String TAG = "TypingIndicatorHandler";
    private EditText editText;
    private TypingTextWatcher textWatcher;
    private TypingPauseTask pauseTask;
    /**
     * A Timer runs its tasks one at a time on a single background thread, so this handler's pause
     * tasks never overlap.
     */
    private Timer timer = new Timer();
    // 10001 = composing, 10002 = paused, 10003 = inactive
    private int status = 10003;
    private int changeType = INVALID;
    /**
     * Edit sequence number, incremented before each edit is sent; after a reset to -1, the first
     * edit is numbered 0.
     */
    private int editCount = -1;
    private String changedText = "";
    /**
     * Span sent with an edit; for deletes startIndex is the end of the removed text and endIndex
     * its start, e.g. a backspace at 4 gives 5 and 4.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    /**
     * Snapshot from the last beforeTextChanged, compared in onTextChanged to tell an in-place
     * replacement from a deletion.
     */
    private int changeStart = -1;
    private int changeNewCount = -1;
    private int changeOldCount = -1;
    /**
     * Count of characters replaced, sent as an extra field only with REPLACE edits.
     */
    private int replaceOldCount = -1;
    private MConversation conversation;
    private String previousText = "";
    private String currentText = "";
    /**
     * When true, sendText2 builds an edit but does not send it; resetTypingTextAttributes clears
     * it.
     */
    private boolean ack;
    /**
     * Marks a multi-character deletion recorded in beforeTextChanged, so onTextChanged sends it as
     * a delete rather than a replace.
     */
    private boolean pendingDelete;
    /**
     * Held softly, so get() may return null once the context has been collected.
     */
    private SoftReference<Context> contextRef;

    /**
     * Reuses an existing watcher; building a new one reads preferences through contextRef, so
     * without an earlier setTextWatcher the constructor throws NullPointerException.
     */
    public void addTextWatcher(EditText editText) {
        if (textWatcher == null)
            textWatcher = new TypingTextWatcher();
        editText.addTextChangedListener(textWatcher);
    }

    public boolean isAck() {
        return ack;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    /**
     * Does nothing when no watcher has been created yet.
     */
    public void removeTextWatcher(EditText editText) {
        if (textWatcher != null)
            editText.removeTextChangedListener(textWatcher);
    }

    /**
     * Clears only the pending edit and ack; status, lastLength and the change snapshot are kept,
     * so typing presence is not affected.
     */
    public void resetTypingTextAttributes() {
        changeType = INVALID;
        editCount = -1;
        changedText = "";
        startIndex = -1;
        endIndex = -1;
        ack = false;
    }

    /**
     * On return with non-empty trimmed text while not already composing, sends composing again and
     * restarts the pause countdown; e.g. returning with "hi" sets lastLength to 2, sends
     * composing, and paused follows about 5 seconds later unless the text changes.
     */
    public void screenBackInForeground() {
        if (EngageApp.supportHyperRealTimeIndicator || EngageApp.supportTypingIndicator) {
            if (editText != null && status != 10001) {
                int length = editText.getText().toString().trim().length();
                if (editText != null && length > 0) {

                    this.lastLength = length;
                    status = 10001;
                    sendStatus2();
                    if (pauseTask != null) {
                        pauseTask.cancelled = true;
                        pauseTask.cancel();
                    }
                    pauseTask = new TypingPauseTask();
                    // Delay 0 is intended: the task itself sleeps 5 seconds before switching to
                    // paused, and the cancelled flag stops a task that has been replaced.
                    timer.schedule(pauseTask, 0);

                }
            }
        }
    }

    /**
     * Stops the countdown and sends inactive once; a second call does nothing because status is
     * already inactive.
     */
    public void screenInBackground() {
        if (status != 10003) {
            if (pauseTask != null) {
                pauseTask.cancelled = true;
                pauseTask.cancel();
            }
            lastLength = 0;
            status = 10003;
            sendStatus2();
        }
    }

    /**
     * Same state change as screenInBackground but sends nothing; a pause task that is still
     * sleeping sees status inactive and skips sending paused.
     */
    public void setStatusAsInactive() {
        if (status != 10003) {
            if (pauseTask != null) {
                pauseTask.cancel();
            }
            lastLength = 0;
            status = 10003;
        }
    }

    /**
     * Text length at the last typing trigger; onTextChanged restarts the countdown only when the
     * length differs, so a same-length change does not count as typing.
     */
    int lastLength = 0;

    /**
     * The context is stored before the watcher is built because the watcher's constructor reads
     * the hyper_real_time preference through contextRef; each call attaches a fresh watcher.
     */
    public void setTextWatcher(EditText editText, Context context, MConversation conv) {
        this.contextRef = new SoftReference<Context>(context);
        textWatcher = new TypingTextWatcher();
        editText.addTextChangedListener(textWatcher);
        this.editText = editText;
        this.conversation = conv;
    }

    /**
     * Builds an EngageMMessage with an empty body and a field array: conversation id, felixId,
     * session id, edit type, editCount, changed text and both indices. It appends replaceOldCount
     * for replaces and sends unless ack is set. Does nothing without a conversation, and INVALID
     * gives an empty edit type.
     */
    static void sendText2(TypingIndicatorHandler handler) {
        Log.d(handler.TAG, "<message sendText() BEGIN ");
        if (handler.conversation != null) {
            if (!Utility.isAirplaneMode(handler.contextRef.get()) && !Utility.isNetworkAvailable(handler.contextRef.get())) {
            }
            String editType = "";
            switch (handler.changeType) {
                case TypingIndicatorHandler.ADD:
                    editType = "a";
                    break;
                case TypingIndicatorHandler.DELETE:
                    editType = "d";
                    break;
                case TypingIndicatorHandler.REPLACE:
                    editType = "r";
                    break;
            }
            byte jabberMessageType = 3;
            byte chat_NormalMessage = 1;
            long lMessageId = System.currentTimeMillis();
            EngageMMessage message = new EngageMMessage(Engage.felixId, DebugLogger.toMessageText(new StringBuilder().append("")), new byte[0], jabberMessageType, chat_NormalMessage, lMessageId, Engage.myFullName);
            String[] jidPartArray;
            if (editType.equals("r")) {
                jidPartArray = new String[]{handler.conversation.id, Engage.felixId, Engage.sessionId, editType, String.valueOf(handler.editCount), handler.changedText, String.valueOf(handler.startIndex), String.valueOf(handler.endIndex), String.valueOf(handler.replaceOldCount)};
            } else {
                jidPartArray = new String[]{handler.conversation.id, Engage.felixId, Engage.sessionId, editType, String.valueOf(handler.editCount), handler.changedText, String.valueOf(handler.startIndex), String.valueOf(handler.endIndex)};
            }
            if (!handler.ack)
                RequestUtility.sendTypingText(message, jidPartArray);
        }
        Log.d(handler.TAG, "sendText() END");
    }

    /**
     * Sends the status as presence text: composing for 10001, paused for 10002 and inactive
     * otherwise, but only when a conversation is set and typing indicators are supported; it is
     * called from both the UI and timer threads.
     */
    private void sendStatus2() {
        Log.d(TAG, "<message sendStatus() BEGIN " + status);
        if (conversation != null && EngageApp.supportTypingIndicator) {
            if (!Utility.isAirplaneMode(contextRef.get()) && !Utility.isNetworkAvailable(contextRef.get())) {
            }
            byte jabberMessageType = 3;
            byte chat_NormalMessage = 1;
            long lMessageId = System.currentTimeMillis();
            EngageMMessage message = new EngageMMessage(Engage.felixId, DebugLogger.toMessageText(new StringBuilder().append("")), new byte[0], jabberMessageType, chat_NormalMessage, lMessageId, Engage.myFullName);
            String presence = "inactive";
            if (this.status == 10001) {
                presence = "composing";
            } else if (this.status == 10002) {
                presence = "paused";
            }
            RequestUtility.sendTypingStatus(message, new String[]{Engage.sessionId, conversation.id, Engage.felixId, "chat", Engage.myFullName, "1", presence});
        }
        Log.d(TAG, "sendMessage() END");
    }

    /**
     * Reads the preference once per watcher; a later change to it takes effect when a watcher is
     * rebuilt or a pause task runs, since both write the shared static.
     */
    private class TypingTextWatcher implements TextWatcher {
        public TypingTextWatcher() {
            hyperRealTime = SettingPreferencesUtility.INSTANCE.get(contextRef.get()).getBoolean("hyper_real_time", false);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

            // Records the span before every change; then, only in one-to-one conversations, marks
            // the edits that onTextChanged must treat as deletes or replacements.
            if (hyperRealTime && EngageApp.supportHyperRealTimeIndicator) {
                previousText = s.toString();
                changeStart = start;
                changeNewCount = after;
                changeOldCount = count;

                if (conversation != null && !conversation.isGroup) {
                    // Fewer characters replace more; e.g. a backspace with start 4, count 1, after
                    // 0 gives endIndex 4 and startIndex 5.
                    if (after < count) {
                        //Delete

                        if (count - after == 1) {

                            endIndex = after + start;
                            startIndex = start + count;
                            changedText = "";

                            changeType = DELETE;

                        } else {

                            // A further multi-character removal while a delete is still pending
                            // leaves the recorded delete unchanged.
                            if (changeType == DELETE) {
                                return;
                            }
                            endIndex = start;
                            startIndex = start + count;
                            changedText = "";

                            changeType = DELETE;
                            pendingDelete = true;

                        }
                        editCount++;
                    } else if (after > count) {

                        // Returns for ordinary one-character insertions, which onTextChanged
                        // records as ADD. Larger growth is marked DELETE first; e.g. pasting 5
                        // characters at 3 sets both indices to 3, and onTextChanged then sends an
                        // ADD of those 5 characters.
                        if ((changeType != ADD || (after - count) == 1)
                                && (changeType != REPLACE || (after - count) <= 1)
                                && (changeType != INVALID || (after - count) == 1)) {
                            return;
                        }

                        endIndex = start;
                        startIndex = start + count;
                        changedText = "";

                        changeType = DELETE;
                        editCount++;


                    } else if (after == count) {

                        // A same-length change following an add or replace, e.g. a word swapped
                        // for one of equal length, is marked DELETE so onTextChanged sends it as
                        // REPLACE.
                        if (changeType == ADD || changeType == REPLACE) {

                            endIndex = start;
                            startIndex = start + count;
                            changedText = "";

                            changeType = DELETE;
                            editCount++;

                        }

                    }
                }

            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.d("", "<message onTextChanged : BEGIN " + s.length() + " status " + status);
            currentText = s.toString();
            // Status, lastLength and pauseTask are also used by TypingPauseTask on the timer
            // thread, so they change only under this lock.
            synchronized (TypingIndicatorHandler.this) {
            if (s.length() > 0) {
                // The first length change moves paused or inactive to composing and sends it once;
                // every length change restarts the 5-second countdown.
                if (s.length() != lastLength) {
                    lastLength = s.length();
                    if (status == 10002 || status == 10003) {
                        status = 10001;
                        sendStatus2();
                    }
                    if (pauseTask != null) {
                        pauseTask.cancelled = true;
                        pauseTask.cancel();
                        pauseTask = null;
                    }
                    pauseTask = new TypingPauseTask();
                    timer.schedule(pauseTask, 0);
                }
            } else {
                // Emptied text ends typing: the countdown stops and inactive is sent once.
                if (status != 10003) {
                    if (pauseTask != null) {
                        pauseTask.cancelled = true;
                        pauseTask.cancel();
                        pauseTask = null;
                    }
                    lastLength = 0;
                    status = 10003;
                    sendStatus2();
                }
            }
            }

            if (hyperRealTime && EngageApp.supportHyperRealTimeIndicator) {
                // When clearing the field has just made status inactive, a pending delete is sent
                // here, because the block below runs only while composing or paused.
                if (status == 10003 && conversation != null && !conversation.isGroup) {

                    if (changeType == DELETE) {
                        sendText2(TypingIndicatorHandler.this);
                        changeType = INVALID;
                    }
                }
                if (conversation != null && !conversation.isGroup
                        && (status == 10001 || status == 10002)) {

                    if (changeType == DELETE) {

                        // False only when both before and changeOldCount are 0, i.e. a pure
                        // insertion marked DELETE earlier, which falls through and is sent as ADD.
                        if (before != 0 || before != changeOldCount) {
                            // A multi-character removal with nothing inserted is sent as the
                            // DELETE already recorded.
                            if (changeNewCount == 0 && changeNewCount == count && pendingDelete) {
                                sendText2(TypingIndicatorHandler.this);
                                changeType = INVALID;
                                pendingDelete = false;
                                return;
                            } else
                            if (before == changeOldCount && start == changeStart && before - count != 1) {
                                if (previousText.equals(currentText))
                                    return;
                                else {
                                    startIndex = start;
                                    endIndex = start + count;
                                    changedText = s.subSequence(startIndex, endIndex).toString();

                                    changeType = REPLACE;
                                    editCount++;
                                    replaceOldCount = before;

                                    sendText2(TypingIndicatorHandler.this);
                                    return;
                                }
                            } else if (status != 10003) {
                                // A single-character backspace is sent as the recorded DELETE;
                                // anything else is sent as REPLACE.
                                if (changeNewCount == 0 && changeOldCount == 1) {
                                    sendText2(TypingIndicatorHandler.this);
                                } else {
                                    startIndex = start;
                                    endIndex = start + count;
                                    changedText = s.subSequence(startIndex, endIndex).toString();

                                    changeType = REPLACE;
                                    editCount++;
                                    replaceOldCount = before;

                                    sendText2(TypingIndicatorHandler.this);
                                    return;
                                }
                            } else if (status == 10003) {
                                changeType = INVALID;
                                return;
                            }
                            changeType = INVALID;
                            return;
                        }
                        startIndex = start;

                    } else {

                        // One-character growth is a keystroke; e.g. "hel" rewritten as "hell"
                        // (start 0, before 3, count 4) sends only "l" at 3..4. If the old text is
                        // not contained in the new text, a REPLACE is sent instead.
                        if (before < count) {

                            if (count - before == 1) {

                                if (currentText.contains(previousText) && before > 0 || before == 0) {
                                    startIndex = before + start;
                                } else {
                                    startIndex = start;
                                    endIndex = start + count;
                                    changedText = s.subSequence(startIndex, endIndex).toString();

                                    changeType = REPLACE;
                                    editCount++;
                                    replaceOldCount = before;

                                    sendText2(TypingIndicatorHandler.this);
                                    return;
                                }

                            } else {
                                //paste ..
                                startIndex = start;
                            }

                        } else {

                            // Shrinking or same-length changes that were not marked DELETE send
                            // nothing.
                            return;

                        }
                    }
                    // Shared ADD path: the span from startIndex to start + count is cut from the
                    // new text and sent.
                    endIndex = start + count;
                    changedText = s.subSequence(startIndex, endIndex).toString();

                    changeType = ADD;
                    editCount++;

                    sendText2(TypingIndicatorHandler.this);
                }
            }

        }
    }

    /**
     * Runs on the timer thread: it rereads the preference, sleeps 5 seconds, then switches
     * composing to paused and sends it. TimerTask.cancel does not stop a task that is already
     * running, so the volatile cancelled flag marks a replaced task.
     */
    private class TypingPauseTask extends TimerTask {

        public volatile boolean cancelled = false;

        @Override
        public void run() {
            try {
                hyperRealTime = SettingPreferencesUtility.INSTANCE.get(contextRef.get()).getBoolean("hyper_real_time", false);
                // An interrupted sleep is ignored, and the status check below still runs.
                Thread.sleep(5000);
            } catch (Exception e) {
            }

            synchronized (TypingIndicatorHandler.this) {
                if (status != 10002 && status != 10003 && !cancelled) {
                    status = 10002;
                    sendStatus2();
                }
            }

        }
    }

}
