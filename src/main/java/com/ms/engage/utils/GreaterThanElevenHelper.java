package com.ms.engage.utils;

import android.app.Activity;

public class GreaterThanElevenHelper {

    /** Has the screen rebuild its options menu (on the next time it is shown). */
    public static void invalidateOptionsMenu(Activity activity) {
        if (activity != null)
            activity.invalidateOptionsMenu();
    }
}
