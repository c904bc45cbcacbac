/*
 * Lists the presence states from three parallel arrays of resource ids for icons, names and
 * descriptions. Each row uses the same index in all three arrays.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.R;

/** What each presence state means: its icon, its name and its explanation, one row each. */
public class PresenceInfoAdapter extends BaseAdapter {
    final Context context;
    final int layout;
    final int[] icons;
    final int[] names;
    /**
     * All three arrays are indexed by row position. The row count comes from names, so icons and
     * descriptions need at least as many entries.
     */
    final int[] descriptions;

    public PresenceInfoAdapter(Context context, int layout, int[] icons, int[] names, int[] descriptions) {
        this.context = context;
        this.layout = layout;
        this.icons = icons;
        this.names = names;
        this.descriptions = descriptions;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Integer getItem(int position) {
        // The item is the name's string resource id, not the text.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when possible. The layout must contain image, name and description
        // views.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(icons[position]);
        ((TextView) view.findViewById(R.id.name)).setText(names[position]);
        ((TextView) view.findViewById(R.id.description)).setText(descriptions[position]);
        return view;
    }
}
