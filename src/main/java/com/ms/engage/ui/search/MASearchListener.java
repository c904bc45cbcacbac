package com.ms.engage.ui.search;

/** Told when a followed link turns out to be a search for the given text. */
public interface MASearchListener {
    void searchFor(String text);
}
