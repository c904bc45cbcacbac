/*
 * Gives the sticky-header title of each office location row, using the same first-letter rule as
 * the colleague list.
 */
package com.ms.engage.widget.recycler;

import com.ms.engage.model.OfficeLocationModelLite;

import java.util.List;

/**
 * Section titles of an office location list: the first letter of each name.
 */
public class BigramHeaderAdapterLocation implements StickyHeadersItemDecoration.HeaderAdapter {

    private final List<OfficeLocationModelLite> locations;

    public BigramHeaderAdapterLocation(List<OfficeLocationModelLite> locations) {
        this.locations = locations;
    }

    @Override
    public String getHeaderText(int position) {
        // Unlike the colleague adapter, this one also accepts a null list, and then gives no
        // titles.
        if (locations == null || position < 0 || position >= locations.size())
            return null;
        return BigramHeaderAdapterColleague.firstLetter(locations.get(position).getName());
    }
}
