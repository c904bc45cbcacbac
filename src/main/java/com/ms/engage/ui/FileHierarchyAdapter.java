/*
 * Feeds a list with one text row per folder in the list it is given; getView picks each row's
 * label and indent from its position, and item ids are the positions themselves.
 */
package com.ms.engage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.R;

import java.util.ArrayList;

/**
 * The path of the open folder from the top folder down: one row per folder, each indented one
 * step further than its parent; the top folder "0" reads as Files.
 */
public class FileHierarchyAdapter extends BaseAdapter {
    final ArrayList<AdvancedDocument> folders;

    public FileHierarchyAdapter(ArrayList<AdvancedDocument> folders) {
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public AdvancedDocument getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed in, else inflates the platform's single-text
        // row, whose text view is android.R.id.text1.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        AdvancedDocument folder = getItem(position);
        TextView name = view.findViewById(android.R.id.text1);
        name.setText("0".equals(folder.id) ? parent.getContext().getString(R.string.str_files) : folder.name);
        // The indent grows by 16dp per row. At density 2 the step is 32px, so row 0 starts 32px in
        // and row 2 starts 96px in; only the start padding changes.
        int step = (int) (16 * parent.getResources().getDisplayMetrics().density);
        name.setPaddingRelative(step * (position + 1), name.getPaddingTop(), name.getPaddingEnd(), name.getPaddingBottom());
        return view;
    }
}
