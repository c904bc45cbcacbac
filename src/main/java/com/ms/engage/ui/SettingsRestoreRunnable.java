/*
 * Singleton runnable that lowers the running thread to background priority and then asks
 * ConfigurationPreferencesManager to restore settings.
 */
package com.ms.engage.ui;

import android.os.Process;

import com.ms.engage.storage.ConfigurationPreferencesManager;

public final class SettingsRestoreRunnable implements Runnable {
    public static final SettingsRestoreRunnable INSTANCE = new SettingsRestoreRunnable();

    @Override public final void run() {
        // Process.setThreadPriority affects the calling thread, so running this on the main thread
        // would lower the UI thread's priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        ConfigurationPreferencesManager.getInstance().restoreSetting();
    }

    private SettingsRestoreRunnable() {
    }

}
