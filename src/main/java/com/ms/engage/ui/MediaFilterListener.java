package com.ms.engage.ui;

/** A filter of MediaFilterActivity's list was tapped: its options open. */
public interface MediaFilterListener {
    void filterClickListener(FilterCategoryModel model);
}
