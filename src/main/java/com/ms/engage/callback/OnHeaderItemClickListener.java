package com.ms.engage.callback;

/** A pick in the header's filter list, by position or by label. */
public interface OnHeaderItemClickListener {
    void handleListFilterActions(int position);

    void handleListFilterActions(String label);

    void setFilterListActions(String label);
}
