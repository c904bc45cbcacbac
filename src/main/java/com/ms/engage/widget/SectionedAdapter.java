/*
 * Flattens a list of sections, each a header row plus the rows of its own child adapter, into one
 * position space. Every position lookup walks the sections in order. It answers the header at
 * local position 0; otherwise it subtracts the section's child count plus one and moves on. Child
 * adapters report changes through one shared observer that passes them on as this adapter's own
 * change. View types are laid out as the header type followed by each section's own types in turn.
 */
package com.ms.engage.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter made of sections, each a header row drawn by getHeaderView followed by the rows
 * of the section's own adapter.
 */
public abstract class SectionedAdapter extends BaseAdapter {

    /**
     * Only header rows use type 0; child types are shifted up past it.
     */
    private static final int TYPE_HEADER = 0;

    /**
     * One section; the constructor is package-private, so sections come from addSection, which
     * also hooks up the observer.
     */
    public static class Section {
        private String caption;
        private final Adapter adapter;
        private final Integer type;

        Section(String caption, Adapter adapter, Integer type) {
            this.caption = caption;
            this.adapter = adapter;
            this.type = type;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public Adapter getAdapter() {
            return adapter;
        }

        public Integer getType() {
            return type;
        }
    }

    protected final List<Section> sections = new ArrayList<>();

    /**
     * Shared by every child adapter, so a change in any section refreshes the whole list.
     */
    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Draws the header row of section index.
     */
    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent, Integer type);

    public void addSection(String caption, Adapter adapter, int type) {
        sections.add(new Section(caption, adapter, type));
        // Without this registration, changes to the child's data would not reach the list.
        adapter.registerDataSetObserver(sectionObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Each section adds one header row to its child rows: sections of 3 and 2 rows give 7.
        int count = 0;
        for (Section section : sections)
            count += section.adapter.getCount() + 1;
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Example with sections of 3 and 2 rows: position 5 is past the first block of 4, becomes
        // 1, and maps to row 0 of the second adapter. Header positions return the Section object
        // itself, and positions past the end return null.
        for (Section section : sections) {
            if (position == 0)
                return section;
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return section.adapter.getItem(position - 1);
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One slot for the header type, then every section's own type count added on.
        int count = 1;
        for (Section section : sections)
            count += section.adapter.getViewTypeCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // typeOffset grows by each passed section's type count: with sections of 2 and 3 types,
        // the first uses 1 and 2 and the second uses 3 to 5.
        int typeOffset = TYPE_HEADER + 1;
        for (Section section : sections) {
            if (position == 0)
                return TYPE_HEADER;
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return typeOffset + section.adapter.getItemViewType(position - 1);
            position -= size;
            typeOffset += section.adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers are never selectable, so not every item is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions past the end give IGNORE_ITEM_VIEW_TYPE rather than the header type, so they
        // count as enabled.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Walks by index because getHeaderView needs the section's number; convertView goes
        // straight to the header or child code unchanged.
        for (int index = 0; index < sections.size(); index++) {
            Section section = sections.get(index);
            if (position == 0)
                return getHeaderView(section.caption, index, convertView, parent, section.type);
            int size = section.adapter.getCount() + 1;
            if (position < size)
                return section.adapter.getView(position - 1, convertView, parent);
            position -= size;
        }
        return null;
    }
}
