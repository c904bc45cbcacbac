package com.ms.engage.ui;

/** A category row of the media filter was checked or unchecked. */
public interface OnMediaItemClickListener {
    void mediaItemClick(int position, MediaCategoryModel model, boolean isChecked);
}
