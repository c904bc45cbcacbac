/*
 * Handles activity results and builds intents, and keeps no state of its own. onActivityResult
 * only looks at results that are RESULT_OK with non-null data, and reads the refreshRequired
 * boolean only when the extras contain that key. putTwoExtras changes the given intent in place.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import java.util.ArrayList

object ActivityResultHandler : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        val data = result.data
        // A cancelled result or one without data ends here with nothing read.
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            if (data.extras != null) {
                // Checking containsKey first means that a missing key is skipped rather than read
                // as the false default.
                if (data.extras?.containsKey("refreshRequired") == true) {
                    data.extras?.getBoolean("refreshRequired")
                }
            }
        }
    }

    /** Puts a string and an int extra into [intent] and returns a new empty list. */
    @JvmStatic
    fun putTwoExtras(intent: Intent, key: String, value: String, intKey: String, intValue: Int): ArrayList<String> {
        intent.putExtra(key, value)
        intent.putExtra(intKey, intValue)
        return ArrayList()
    }
}
