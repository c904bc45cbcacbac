package com.ms.engage.ui.feed;

import android.os.Handler;
import android.os.Message;

import com.ms.engage.widget.MAToolBar;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * A screen that hosts a feed list fragment of its own (the hashtag feed): its handler, listener
 * and header, and its base handling of messages the list does not take.
 */
public interface FeedListenerForBaseFragment {
    Handler getHandler();

    ICacheModifiedListener getICacheListener();

    MAToolBar getMAToolBar();

    void callSuperHandleUI(Message message);
}
