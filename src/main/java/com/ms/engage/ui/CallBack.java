package com.ms.engage.ui;

/** Receives the text of a debounced search field. */
public interface CallBack {
    void search(String searchKey);
}
