/*
 * Shows one level of wikis as rows with a radio button, plus an optional footer row that starts
 * loading more. The caller swaps the list with setData and turns the footer on or off with
 * setFooter. The radio choice lives in selectedWiki, kept across rebinds and matched by id. Row
 * taps go to the caller's listener.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * The wikis of one level of the wiki picker. The radio picks a wiki as the destination
 * (selectedWiki); a tap on the row (id container, tagged with its wiki) goes down into it. A
 * footer asks for more wikis.
 */
public class WikiChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context context;
    final View.OnClickListener clickListener;
    final OnLoadMoreListener loadMoreListener;
    final RecyclerView listView;
    Post selectedWiki;
    private ArrayList<Post> wikis;
    private boolean hasFooter;

    public WikiChooseAdapter(Context context, ArrayList<Post> wikis, View.OnClickListener clickListener, OnLoadMoreListener loadMoreListener,
                             RecyclerView listView) {
        this.context = context;
        this.wikis = wikis;
        this.clickListener = clickListener;
        this.loadMoreListener = loadMoreListener;
        this.listView = listView;
    }

    public void setData(ArrayList<Post> wikis) {
        // Nothing is redrawn here; setFooter or the caller's own notify shows the new list.
        this.wikis = wikis;
    }

    public void setFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer counts only when it is turned on and the list is not empty. For example, 5
        // wikis with the footer give 6 items, and no wikis give 0.
        return wikis.size() + (hasFooter && !wikis.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last wiki is the footer, type 1.
        return position < wikis.size() ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) view.findViewById(R.id.old_feeds_footer_progressbar));
            ((TextView) view.findViewById(R.id.old_feeds_id)).setText(R.string.fetching_older);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.select_project_list_item, parent, false);
            view.setId(R.id.container);
            view.setOnClickListener(clickListener);
            view.findViewById(R.id.checkBox).setVisibility(View.GONE);
            view.findViewById(R.id.project_img).setVisibility(View.GONE);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            if (loadMoreListener != null)
                listView.post(loadMoreListener::onLoadMore);
            return;
        }
        Post wiki = wikis.get(position);
        holder.itemView.setTag(wiki);
        ((TextView) holder.itemView.findViewById(R.id.project_name)).setText(wiki.name);
        RadioButton radio = holder.itemView.findViewById(R.id.radio_btn);
        // Worked out from selectedWiki on every bind, since holders are reused for other wikis.
        radio.setChecked(selectedWiki != null && selectedWiki.id.equals(wiki.id));
        radio.setOnClickListener(v -> {
            selectedWiki = wiki;
            // Redrawing every row clears the radio of the wiki picked before.
            notifyDataSetChanged();
        });
    }
}
