/*
 * Fills each row of a single-choice list with a name and shows the check mark only on the row at
 * selectedIndex. Rows are reused through convertView, so every bind sets both text and mark.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ms.engage.R;

/** A single-choice list of names (bookmark categories, filters): the chosen one is ticked. */
public class BookmarkCategoryAdapter extends ArrayAdapter<String> {
    final int layout;
    /**
     * Fixed at construction; an index outside the list, such as -1, ticks no row.
     */
    final int selectedIndex;

    public BookmarkCategoryAdapter(Context context, int layout, String[] names, int selectedIndex) {
        super(context, layout, names);
        this.layout = layout;
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled row when given one, otherwise inflates the layout, which must hold
        // R.id.name and R.id.check.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ((TextView) view.findViewById(R.id.name)).setText(getItem(position));
        // INVISIBLE keeps the mark's space, so names line up whether ticked or not.
        view.findViewById(R.id.check).setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
