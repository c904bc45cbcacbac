package com.ms.engage;

/** The view ids under the name the library screens use: the same ids as R.id (as R.ViewIds). */
public final class ViewIds extends R.id {
    private ViewIds() {
    }
}
