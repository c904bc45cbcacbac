package com.ms.engage.callback;

import android.widget.AdapterView;

/** A pick in the header's filter list, by position or by label. */
public interface OnHeaderItemClickListener extends AdapterView.OnItemClickListener {
    void handleListFilterActions(int position);

    void handleListFilterActions(String label);

    void setFilterListActions(String label);
}
