package com.ms.engage.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The user's settings (file Constants.SETTINGS_SHARED_PREF_NAME): language, theme, notification
 * and passcode choices.
 */
object SettingPreferencesUtility {

    fun create(context: Context) {
        get(context)
    }

    operator fun get(context: Context): SharedPreferences =
        context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE)
}
