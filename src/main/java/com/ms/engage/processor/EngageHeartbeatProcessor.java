package com.ms.engage.processor;

import android.util.Log;

import com.ms.engage.communication.PushListener;
import com.ms.engage.communication.PushService;

import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the push socket alive: while the heartbeat is scheduled, a heartbeat stanza goes out once
 * the socket has been silent for HEARTBEAT_INTERVAL seconds, and a heartbeat from the server is
 * answered at once. lastHeartbeatSentAt counts the silent seconds; every write resets it.
 */
public class EngageHeartbeatProcessor {
    public static final int HEARTBEAT_INTERVAL = 60;
    static final byte[] HEARTBEAT = "<heartbeat-message/>".getBytes(StandardCharsets.UTF_8);

    public static int lastHeartbeatSentAt = 0;

    private static EngageHeartbeatProcessor instance;
    private Timer timer;

    private EngageHeartbeatProcessor() {
    }

    public static synchronized EngageHeartbeatProcessor getInstance(SoftReference<PushService> service) {
        if (instance == null)
            instance = new EngageHeartbeatProcessor();
        return instance;
    }

    public synchronized void startScheduledHeartbeat() {
        stopScheduledHeartbeat();
        lastHeartbeatSentAt = 0;
        timer = new Timer("heartbeat", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (++lastHeartbeatSentAt >= HEARTBEAT_INTERVAL)
                    sendHeartbeat();
            }
        }, 1000L, 1000L);
    }

    public synchronized void stopScheduledHeartbeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void gotHeartbeat(HashMap serverTable) {
        Log.d("EngageHeartbeatProcessor", "gotHeartbeat " + serverTable);
        sendHeartbeat();
    }

    private void sendHeartbeat() {
        PushListener listener = PushListener.getInstance();
        if (listener != null && listener.isConnectionON())
            listener.sendRequest(HEARTBEAT);
        lastHeartbeatSentAt = 0;
    }
}
