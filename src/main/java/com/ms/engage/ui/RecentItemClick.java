package com.ms.engage.ui;

/** A screen that runs a search again when one of its recent searches is tapped. */
public interface RecentItemClick {
    void searchItem(String searchKey);
}
