package com.ms.engage.tasks;

import com.ms.engage.ui.BaseActivity;

/**
 * Scheduled when the server did not confirm a sign-out: the app then signs out on its own, as it
 * does for a disabled device.
 */
public class LogoutTask extends java.util.TimerTask {
    @Override
    public void run() {
        BaseActivity activity = BaseActivity.baseIntsance != null ? BaseActivity.baseIntsance.get() : null;
        if (activity != null)
            activity.runOnUiThread(activity::logoutOnDeviceDisabled);
    }
}
