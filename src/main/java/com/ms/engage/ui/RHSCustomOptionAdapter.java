/*
 * Binds a right-drawer option list in which titles and icons are parallel lists matched by index.
 * Each row shows a title, an icon glyph and, for the first rows, a header area. All rows share one
 * click listener, and each row's view carries its holder as a tag so that listener can tell which
 * row was hit.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class RHSCustomOptionAdapter            extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final ArrayList<String> titles;
    private final ArrayList<Integer> icons;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Only titles, icons, context and clickListener are kept; icons must hold at least as many
     * entries as titles, because binding reads both at the same position.
     */
    public RHSCustomOptionAdapter(ArrayList<String> titles, ArrayList<Integer> icons, int selectPos,Context context, View.OnClickListener clickListener) {
        this.titles = titles;
        this.icons = icons;
        this.context = context;
        this.clickListener = clickListener;
        context.getResources().getBoolean(R.bool.isCBHAPulse);
        context.getResources().getBoolean(R.bool.isYard4App);
        if (!context.getResources().getBoolean(R.bool.isLeapApp)) {
            context.getResources().getBoolean(R.bool.showSelectionWhite);
        }
    }

    public void setLandingPage(@NotNull String subtenantLandingPage) {
    }

    /**
     * Caches the views of one drawer row; toString gives the title text, or an empty string when
     * no title view was found.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title,rhsModulesHeaderLayout;
        public TextAwesome img;
        public ImageView arrView, spaceView;

        public ViewHolder(View view) {
            super(view);
            rhsModulesHeaderLayout = view.findViewById(R.ViewIds.rhsModulesHeaderLayout);
            title = view.findViewById(R.ViewIds.option_text_id);
            img =  view.findViewById(R.ViewIds.option_icon_id);
            arrView = view.findViewById(R.ViewIds.arrow);
            spaceView = view.findViewById(R.ViewIds.space_view_id);
        }

        @NonNull
        @Override
        public String toString() {
            return title != null ? title.getText().toString() :"";
        }
    }

    @Override
    public int getItemCount() {
        // Row count comes from titles alone.
        return titles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView never reuses a
        // holder from one position at another.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Each icon Integer is unboxed and passed to setText(int), so it is read as a string resource
     * ID, not shown as a number.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((ViewHolder)holder).title.setText(titles.get(position));
            ((ViewHolder)holder).img.setText(icons.get(position));
        // Row 0 shows the header, row 1 hides it but keeps its space, and every later row drops it
        // from layout.
        if (position == 0) {
            ((ViewHolder)holder).rhsModulesHeaderLayout.setVisibility(View.VISIBLE);
        }
        else if (position == 1) {
            ((ViewHolder)holder).rhsModulesHeaderLayout.setVisibility(View.INVISIBLE);
        } else {
            ((ViewHolder)holder).rhsModulesHeaderLayout.setVisibility(View.GONE);
        }

            ((ViewHolder)holder).img.setVisibility(View.VISIBLE);
            ((ViewHolder)holder).spaceView.setVisibility(View.GONE);
            ((ViewHolder)holder).img.setTextColor(context.getResources().getColor(R.color.theme_color));
            ((ViewHolder)holder).title.setTextColor(context.getResources().getColor(R.color.black));
        ((ViewHolder)holder).itemView.setOnClickListener(clickListener);
        ((ViewHolder)holder).itemView.setTag(holder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Every view type inflates the same layout, with attachToRoot false because RecyclerView
        // adds the view itself.
        View v3 = LayoutInflater.from(context).inflate(R.layout.team_modules_right_drawer_item, parent, false);
        vh = new ViewHolder(v3);
        return vh;
    }
}
