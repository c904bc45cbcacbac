package com.ms.engage.callback;

import android.os.Message;

/** Receives the messages of a MangoUIHandler on the UI thread. */
public interface IUIHandlerListener {
    void handleUI(Message msg);
}
