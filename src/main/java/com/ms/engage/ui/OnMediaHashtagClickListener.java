package com.ms.engage.ui;

import com.ms.engage.model.HashtagModel;

/** A hashtag row of the media filter was checked or unchecked. */
public interface OnMediaHashtagClickListener {
    void mediaHashtagItemClick(int position, HashtagModel model, boolean isChecked);
}
