/*
 * Adapts a colleague's badges list to a RecyclerView, inflating the given row layout and filling
 * its R.id.name text per badge. setData swaps the colleague the counts and rows are read from; the
 * adapter reads colleague.badges live on each count and bind.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;

import ms.imfusion.model.MModel;

/** The badges of a colleague's profile, one row with its name each. */
public class BadgesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context context;
    final ColleagueProfileView profileView;
    final int layout;
    private EngageUser colleague;

    public BadgesListAdapter(Context context, ColleagueProfileView profileView, int layout, EngageUser colleague) {
        this.context = context;
        this.profileView = profileView;
        // Row layout inflated for every badge; it must contain a TextView with id R.id.name.
        this.layout = layout;
        this.colleague = colleague;
    }

    /**
     * Does not notify the RecyclerView, so rows update only after the caller signals the change.
     */
    public void setData(EngageUser colleague) {
        this.colleague = colleague;
    }

    @Override
    public int getItemCount() {
        // A null badges list counts as zero rows, so onBindViewHolder is never called on it.
        return colleague.badges != null ? colleague.badges.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around the
        // inflated row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // MModel badges show their name; any other object shows its string form, e.g. a plain
        // String as itself.
        Object badge = colleague.badges.get(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(badge instanceof MModel ? ((MModel) badge).name : String.valueOf(badge));
    }
}
