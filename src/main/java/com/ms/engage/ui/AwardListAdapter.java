/*
 * Recycler adapter for award rows with an optional loading footer after them. Items are copied
 * into a private list, and footerEnabled adds one extra row after them. When the footer row is
 * attached to the window, loadMoreListener is triggered, so the owner can fetch more and pass them
 * in through setData.
 */
package com.ms.engage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.AwardListViewModel;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class AwardListAdapter extends RecyclerView.Adapter {
    /**
     * The constructor fills this with a copy, but setData swaps in the caller's list itself.
     */
    private List<AwardListViewModel> items = new ArrayList<>();
    private View.OnClickListener clickListener;
    /**
     * Starts true and is turned off when the initial list is empty, so an empty adapter shows no
     * footer.
     */
    private boolean footerEnabled = true;
    OnLoadMoreListener loadMoreListener;

    public AwardListAdapter(List<AwardListViewModel> items, View.OnClickListener clickListener, OnLoadMoreListener loadMoreListener) {
        this.clickListener = clickListener;
        this.loadMoreListener = loadMoreListener;
        if (items != null)
            this.items.addAll(items);

        if(this.items.isEmpty())
            footerEnabled = false;
    }

    /**
     * With the footer on, 5 items give 6 rows, and the last of them is the footer.
     */
    @Override
    public int getItemCount() {
        if (footerEnabled)
            return items.size() + 1;
        else
            return items.size();
    }

    // View types: 1 = loading footer, 2 = award item
    @Override
    public int getItemViewType(int position) {
        // Only the index just past the items is a footer. When footerEnabled is false that index
        // never occurs, so every row is an item.
        return position == items.size() ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder aViewHolder, int position) {
        // Footer rows have nothing to bind.
        if (aViewHolder.getItemViewType() == 2) {
            AwardListViewHolder holder = (AwardListViewHolder) aViewHolder;
            holder.bindData(items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.awardlist_simple_itemview, parent, false);
            return new AwardListViewHolder(view, clickListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.old_feeds_footer_layout, parent, false);
            TextView footerTxtView = view.findViewById(R.ViewIds.old_feeds_id);
            footerTxtView.setText(R.string.fetching_older);

            return new FooterAwardHolder(view);
        }
    }

    /**
     * Fires every time a footer holder is attached, including after scrolling back to it, so
     * loadMoreListener can be called more than once.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterAwardHolder) {
            if (loadMoreListener != null)
                loadMoreListener.onLoadMore();
        }
    }

    /**
     * Leaves footerEnabled as the constructor or setFooterFlag last set it.
     */
    public void setData(List<AwardListViewModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag; the row count changes on the next notify, such as the one in setData.
     */
    public void setFooterFlag(boolean aFooterFlag) {
        footerEnabled = aFooterFlag;
    }

    /**
     * Applies theme colors to the footer's text and progress bar once, when the holder is created.
     */
    public class FooterAwardHolder extends RecyclerView.ViewHolder {
        FooterAwardHolder(View itemView) {
            super(itemView);
            TextView footerTxtView = itemView.findViewById(R.ViewIds.old_feeds_id);
            MAThemeUtil.INSTANCE.setThemColorTextSelector(footerTxtView);
            ProgressBar footerProgressBar = itemView.findViewById(R.ViewIds.old_feeds_footer_progressbar);
            MAThemeUtil.INSTANCE.setProgressBarColor(footerProgressBar);
        }
    }
}
