package com.ms.engage.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ms.engage.callback.IUIHandlerListener;

/** A main-thread Handler that hands each message to a screen's handleUI. */
public class MangoUIHandler extends Handler {
    private final IUIHandlerListener listener;

    public MangoUIHandler(Context context, IUIHandlerListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener != null)
            listener.handleUI(msg);
    }
}
