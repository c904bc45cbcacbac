/*
 * Lists a chain of wikis in order, one simple text row each. The start padding grows with the
 * position, so each wiki sits one step in from the one above it.
 */
package com.ms.engage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;

import java.util.ArrayList;

/**
 * The path of a wiki from its team's top wiki down: one row per wiki, each indented one step
 * further than its parent.
 */
public class WikiHierarchyAdapter extends BaseAdapter {
    final ArrayList<Post> wikis;
    final Project project;
    final int postType;

    public WikiHierarchyAdapter(ArrayList<Post> wikis, Project project, int postType) {
        this.wikis = wikis;
        this.project = project;
        this.postType = postType;
    }

    @Override
    public int getCount() {
        return wikis.size();
    }

    @Override
    public Post getItem(int position) {
        return wikis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow places in the list, not wikis.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView name = view.findViewById(android.R.id.text1);
        name.setText(getItem(position).name);
        int step = (int) (16 * parent.getResources().getDisplayMetrics().density);
        // The step is 16 dp: at density 2.0 it is 32 px, so row 0 starts at 32 px and row 2 at 96
        // px. The padding is set on every call, so a reused row loses its old indent.
        name.setPaddingRelative(step * (position + 1), name.getPaddingTop(), name.getPaddingEnd(), name.getPaddingBottom());
        return view;
    }
}
