package com.ms.engage.widget.expandablerecyclerview;

import android.view.View;

/**
 * Told when a parent or child row of an expandable list is tapped.
 */
public interface OnExpandableItemClickListner {

    void onParentClick(Object item, int position, View view);

    void onChildClick(Object item, int position, View view);
}
