package com.ms.engage.ui;

import android.content.Intent;

import java.util.ArrayList;

/** The app's outlined helper for the reaction-count extras. */
public final class ReactionCountExtras {
    private ReactionCountExtras() {
    }

    /** Adds the last count to the list, then puts the list in the intent under key. */
    public static void addCountAndPutList(int count, ArrayList<String> list, Intent intent, String key, ArrayList<String> extra) {
        list.add(String.valueOf(count));
        intent.putStringArrayListExtra(key, extra);
    }
}
