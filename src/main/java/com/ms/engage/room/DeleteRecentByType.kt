/*
 * Removes stored recent rows whose type matches the given string, leaving RecentCache untouched.
 */
package com.ms.engage.room

import android.content.Context

internal class DeleteRecentByType(private val context: Context, private val type: String) {
    suspend fun execute() {
        MARecentDatabase.invoke(context).recentDao().deleteByType(type)
    }
}
