package com.ms.engage.widget.recycler;

/**
 * Told when a list turns empty.
 */
public interface EmptyViewListener {
    void onListEmpty();
}
