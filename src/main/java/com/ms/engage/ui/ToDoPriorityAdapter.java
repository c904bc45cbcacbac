package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;

import java.util.ArrayList;

/** The to-do sections to move a to-do to: the one it is in now is ticked. */
public class ToDoPriorityAdapter extends ArrayAdapter<ToDoItem.Priority> {
    final int layout;
    final int selectedIndex;

    public ToDoPriorityAdapter(Context context, int layout, ArrayList<ToDoItem.Priority> priorities, int selectedIndex) {
        super(context, layout, priorities);
        this.layout = layout;
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ((TextView) view.findViewById(R.id.name)).setText(getItem(position).name);
        // INVISIBLE rather than GONE keeps the tick's space, so names line up. It is set on every
        // call because rows are reused. An index outside the list, such as -1, ticks no row.
        view.findViewById(R.id.check).setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
