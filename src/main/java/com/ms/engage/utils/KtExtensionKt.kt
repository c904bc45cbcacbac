/*
 * Extension helpers for Android views and text fields: visibility toggles and checks, hiding the
 * soft keyboard, removing link underlines, dp/px conversion and listening for text changes. Most
 * helpers are independent one-liners. The two text-change helpers both attach a TextWatcher: one
 * calls a callback with a time-based debounce, the other exposes the changes as a cold Flow.
 */
@file:JvmName("KtExtensionKt")

package com.ms.engage.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.SystemClock
import android.text.Editable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.exoplayer2.util.Assertions
import com.ms.engage.model.ClearAfter
import com.ms.engage.widget.recycler.EmptyRecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Compares the last fully visible position with the final adapter index, so with 10 items it is
 * true at position 9. It throws if the layout manager is not a LinearLayoutManager or the adapter
 * is null.
 */
fun EmptyRecyclerView.isLastVisible(): Boolean {
    val layoutManager = layoutManager as LinearLayoutManager
    val pos = layoutManager.findLastCompletelyVisibleItemPosition()
    val numItems = adapter!!.itemCount
    return pos >= numItems - 1
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

val View.isHide: Boolean
    get() = visibility == View.GONE

val View.isShowing: Boolean
    get() = visibility == View.VISIBLE

/**
 * Each URLSpan range gets an extra span with the same url that clears the underline after the
 * default styling. The styled copy only takes effect once it is assigned back to text.
 */
fun TextView.removeLinksUnderline() {
    val spanned = SpannableString(text)
    val span = spanned.getSpans(0, spanned.length, URLSpan::class.java)
    for (span1 in span) {
        val start = spanned.getSpanStart(span1)
        val end = spanned.getSpanEnd(span1)
        spanned.setSpan(object : URLSpan(span1.url) {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, start, end, 0)
    }
    text = spanned
}

/**
 * Returns a new list sorted by position in ascending order and leaves the input list unchanged.
 */
fun sortClearAfter(clearAfters: ArrayList<ClearAfter>): ArrayList<ClearAfter> {
    return ArrayList(clearAfters.sortedWith(Comparator { o1: ClearAfter, o2: ClearAfter -> compareValues(o1.position, o2.position) }))
}

/**
 * Uses the system density, truncating the result: 10 at density 2.75 gives 27.
 */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Divides by the density and truncates, so 27 at 2.75 gives 9 rather than 10.
 */
val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Any non-Int value, including a Long such as 5L, yields 0.
 */
val Any.notNullInt: Int
    get() {
        if (this is Int) return this
        return 0
    }

@get:RequiresApi(Build.VERSION_CODES.M)
val View.keyboardIsVisible: Boolean
    get() = WindowInsetsCompat.toWindowInsetsCompat(rootWindowInsets).isVisible(WindowInsetsCompat.Type.ime())

/**
 * Drops a non-empty change that comes within delay ms of the last delivered action, and the
 * dropped change is not sent later. With delay 300 and a delivery at 1000, a change at 1200 is
 * dropped and one at 1350 fires. Empty text always fires.
 */
fun EditText.clickWithDebounce(delay: Long = 300, action: (text: String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        // Starts at 0 against the time since boot, so the first change normally passes.
        private var lastChangeTime: Long = 0
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            val time = SystemClock.elapsedRealtime() - lastChangeTime
            if (time < delay && (text != null && text.isNotEmpty())) return
            CoroutineScope(Dispatchers.Main).launch { action(text.toString()) }
            // Updated only after a delivery, so the window is measured from the last action that
            // ran.
            lastChangeTime = SystemClock.elapsedRealtime()
        }
    })
}

/**
 * Emits the current text first through onStart and then each change. The listener is removed when
 * collection stops.
 */
fun AppCompatEditText.textChanges(): Flow<CharSequence?> {
    return callbackFlow<CharSequence?> {
        Assertions.checkMainThread()
        val listener = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // trySend never suspends inside the UI callback.
                trySend(text)
            }

            override fun afterTextChanged(editable: Editable?) = Unit
        }

        addTextChangedListener(listener)
        awaitClose { removeTextChangedListener(listener) }

    }.onStart { emit(text) }
}
