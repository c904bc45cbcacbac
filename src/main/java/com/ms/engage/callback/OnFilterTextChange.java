/*
 * A single no-argument callback, fired when the filter text changes.
 */
package com.ms.engage.callback;

public interface OnFilterTextChange {
    void onFilterTextChange();
}
