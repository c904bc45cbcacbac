package com.ms.engage.ui;

import android.view.View;

/** A tap on a post row of a list. */
public interface OnItemClick {
    void onItemClick(View view, int position);
}
