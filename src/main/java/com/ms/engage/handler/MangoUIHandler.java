package com.ms.engage.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.widget.MAToast;

/** A main-thread Handler that hands each message to a screen's handleUI; the text of a what -1 message is shown first. */
public class MangoUIHandler extends Handler {
    private final Context context;
    private final IUIHandlerListener listener;

    public MangoUIHandler(Context context, IUIHandlerListener listener) {
        super(Looper.getMainLooper());
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == -1 && msg.obj instanceof CharSequence)
            MAToast.makeText(context, (CharSequence) msg.obj, Toast.LENGTH_SHORT);
        if (listener != null)
            listener.handleUI(msg);
    }
}
