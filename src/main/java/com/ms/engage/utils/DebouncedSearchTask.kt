/*
 * Stores the latest search text; run forwards it to the listener as a String, skipping null or
 * empty text.
 */
package com.ms.engage.utils

import android.util.Log

internal class DebouncedSearchTask constructor (private val listener: DebounceSearchListener) {
    private var value: CharSequence? = null

    fun run() {
        value?.apply {
            Log.d("onEach", "init: \$it")
            if (isNotEmpty()) {
                listener.onSearch(this.toString())
            }
        }
    }

    fun setSearchString(value: CharSequence?) {
        this.value = value
    }
}
