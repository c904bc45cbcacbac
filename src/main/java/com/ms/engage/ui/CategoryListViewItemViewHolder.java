package com.ms.engage.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of a row of CategoryListViewItemCheckboxBaseAdapter. */
class CategoryListViewItemViewHolder {
    TextView itemTextView;
    CheckBox itemCheckbox;
    ImageView itemImageView;
    TextView subCategory;
}
