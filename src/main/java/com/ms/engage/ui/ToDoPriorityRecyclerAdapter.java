/*
 * Holds its own copy of the section list and binds each section to a plain text row, with the
 * section as the row's tag. A drag helper, working through PriorityViewHolder's
 * ItemTouchHelperViewHolder methods, shades the row while it is held. getData hands back the
 * adapter's list in its current order.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.util.ArrayList;

/**
 * The to-do sections in their order. A row (id container, tagged with its section) opens the
 * section's editor through the click listener; a long press drags it to another place, and the
 * screen reorders toDoPriorityMaster as it moves.
 */
public class ToDoPriorityRecyclerAdapter extends RecyclerView.Adapter<ToDoPriorityRecyclerAdapter.PriorityViewHolder> {
    final Context context;
    final View.OnClickListener clickListener;
    ArrayList<ToDoItem.Priority> toDoPriorityMaster;

    public ToDoPriorityRecyclerAdapter(Context context, ArrayList<ToDoItem.Priority> priorities, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        setData(priorities);
    }

    public void setData(ArrayList<ToDoItem.Priority> priorities) {
        // Copying means reordering during a drag changes only this list, not the caller's. Nothing
        // is redrawn here, so a caller that replaces the data must also notify the adapter.
        toDoPriorityMaster = new ArrayList<>(priorities);
    }

    public ArrayList<ToDoItem.Priority> getData() {
        return toDoPriorityMaster;
    }

    @Override
    public int getItemCount() {
        return toDoPriorityMaster.size();
    }

    @NonNull
    @Override
    public PriorityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        // The shared click listener can tell a section row by this id, then read the section from
        // its tag.
        view.setId(R.id.container);
        view.setOnClickListener(clickListener);
        return new PriorityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PriorityViewHolder holder, int position) {
        ToDoItem.Priority priority = toDoPriorityMaster.get(position);
        // Set on every bind, so a recycled row always carries the section it now shows.
        holder.itemView.setTag(priority);
        holder.name.setText(priority.name);
    }

    static class PriorityViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        final TextView name;

        PriorityViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView; // the row is simple_list_item_1's text view, its id now container
        }

        @Override
        public void onItemSelected() {
            // The shade marks the row being dragged; onItemClear removes it when the row is
            // dropped.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
