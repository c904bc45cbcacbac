package com.ms.engage.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's session preferences (file Constants.PULSE_PREF): sign-in state, server, landing page.
 */
object PulsePreferencesUtility {

    fun create(context: Context) {
        get(context)
    }

    operator fun get(context: Context): SharedPreferences =
        context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE)
}
