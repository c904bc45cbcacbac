package com.ms.engage.utils;

/** Receives the search text once typing has paused (see KUtility.setDebounce). */
public interface DebounceSearchListener {
    void onSearch(String query);
}
