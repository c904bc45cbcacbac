@file:JvmName("ViewExtension")

package com.ms.engage.utils

import android.view.View
import android.widget.TextView

/** The value as Int.px reads it: dp in pixels. */
fun getPx(value: Int): Int = value.px

/** The value as Int.dp reads it: pixels in dp. */
fun getDp(value: Int): Int = value.dp

@JvmName("toDp")
fun Int.getDp(): Int = this.dp

fun View.isShowing(): Boolean = visibility == View.VISIBLE

/** The value as Any.notNullInt reads it (a number, or 0). */
fun getNotNullInt(value: Any?): Int = value?.notNullInt ?: 0

/* The call form of the View extensions of KtExtensionKt.kt: show(view) is view.show(). */

fun show(view: View?) {
    view?.show()
}

fun hide(view: View?) {
    view?.hide()
}

fun invisible(view: View?) {
    view?.invisible()
}

fun removeLinksUnderline(textView: TextView?) {
    textView?.removeLinksUnderline()
}
