package com.ms.engage.reactactivity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one row of the calendar filter list. */
class EventFilterListViewItemViewHolder {
    TextView itemTextView;
    CheckBox itemCheckbox;
    ImageView itemImageView;
    TextView subCategory;
}
