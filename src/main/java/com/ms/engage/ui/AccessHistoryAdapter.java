/*
 * Lists access-history records in a RecyclerView, with an optional footer row that asks for more.
 * View type 1 is a record, and view type 2 is the footer at index models.size(), counted only
 * while hasFooter is true. Binding the footer either drops it, when every record already fits on
 * screen, or calls the OnLoadMoreListener when it follows the last visible row. setData and
 * setFooter only change state, so the caller must trigger the redraw.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.AccessModel;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

public class AccessHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy: the constructor and setData copy into it, so later edits to a
     * caller's list don't show here.
     */
    ArrayList<AccessModel> models=new ArrayList<>();
    /**
     * Starts true, so a new list shows the footer until footer binding or setFooter turns it off.
     */
    boolean hasFooter=true;
    Context context;
    OnLoadMoreListener loadMoreListener;
    /**
     * Read during footer binding for visible positions, and its layout manager must be a
     * LinearLayoutManager or the cast fails.
     */
    EmptyRecyclerView recyclerView;
    public AccessHistoryAdapter(Context context, ArrayList<AccessModel> models,
                                OnLoadMoreListener loadMore,EmptyRecyclerView rv) {
        this.context=context;
        this.models.addAll(models);
        this.loadMoreListener =loadMore;
        recyclerView =rv;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer: 5 records give a count of 6, with the footer at position
        // 5.
        if(hasFooter) {
            return models.size() + 1;
        }
        return models.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position models.size() is the footer. With hasFooter false that position is never
        // requested, because the count stops before it.
        return (position == models.size()) ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {
            case 1:


            AccessModel segmentUserObject = models.get(position);
            // The access type picks the placeholder icon and is also shown, HTML-decoded, as the
            // row title.
            int  drawable = UiUtility.getAccessHistoryIcon(segmentUserObject.accessType);
            AccessItemViewHolder itemHolder = (AccessItemViewHolder) holder;
            itemHolder.profileImage.getHierarchy().setPlaceholderImage(drawable);


            itemHolder.fileNameView.setText(KUtility.INSTANCE.fromHtml(segmentUserObject.accessType));
                // accessTime must be a numeric string, or Long.parseLong throws
                // NumberFormatException.
                itemHolder.byNameView.setText(TimeUtility.formatTime(Long.parseLong(segmentUserObject.accessTime)) + " " + KUtility.INSTANCE.fromHtml(segmentUserObject.accessStr));
                break;

                case 2:
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();


                    Log.d("last Visible item ", "" + (layoutManager.findLastVisibleItemPosition() + 1));
                    Log.d("position ", "" + position);
                    // With no records the footer stays and no load is requested.
                    if (models.size()==0){
                        return;
                    }
                    // If the first row is visible and the last fully visible row reaches the end of
                    // the data, all records fit on screen and the footer is dropped. With 5 records
                    // and row 4 fully visible, 4 + 1 >= 5. The refresh is posted 200 ms later
                    // because RecyclerView rejects notifyDataSetChanged while it is binding.
                    if (layoutManager.findFirstVisibleItemPosition() == 0
                            && layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= models.size()) {
                        hasFooter = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        }, 200);
                        break;
                    }

                // Loads more only when the footer sits right after the last visible row. With 10
                // records the footer is at 10, and if row 9 is the last visible one, 9 + 1 == 10
                // triggers onLoadMore.
                if ((layoutManager.findLastVisibleItemPosition()) + 1 == position) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }

                break;
        }



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mHolder = null;


        // Any view type other than 1 gets a footer holder.
        if (viewType == 1) {
            mHolder = new AccessItemViewHolder(LayoutInflater.from(context).inflate(R.layout.access_history_layout, parent, false));

        }
        else
        mHolder = new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false));

        return mHolder;
    }

    /**
     * Builds the footer label from R.string.fetching_older, a space and R.string.access_history,
     * then applies theme colours to the label and the progress bar.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View footerView) {
            super(footerView);
            TextView oldNodes = (TextView) footerView.findViewById(R.id.old_feeds_id);
            StringBuilder builder = new StringBuilder();
            ResourceTextAppender.appendStringAndText(context, R.string.fetching_older, builder, " ");
            oldNodes.setText(builder.append(context.getString(R.string.access_history)).toString());
            MAThemeUtil.INSTANCE.setThemColorTextSelector(oldNodes);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) footerView.findViewById(R.id.old_feeds_footer_progressbar));
        }
    }

    class AccessItemViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameView;
        TextView byNameView;
        SimpleDraweeView profileImage;
        View docTitleLayout;
        public AccessItemViewHolder(View view) {
            super(view);
            profileImage = (SimpleDraweeView)view.findViewById(R.id.profile_img);
            fileNameView = (TextView)view.findViewById(R.id.file_name_view);
            byNameView = (TextView)view.findViewById(R.id.by_name);
            docTitleLayout = view.findViewById(R.id.doc_title_layout);
            fileNameView.setMaxLines(4);
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            docTitleLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Replaces the records without notifying the RecyclerView, so notifyDataSetChanged must follow
     * for rows and the footer position to refresh.
     */
    public void setData(ArrayList<AccessModel> models){
        this.models.clear();
        this.models.addAll(models);
    }
    /**
     * Also changes getItemCount without notifying, so a refresh must follow.
     */
    public void setFooter(boolean hasFooter){
        this.hasFooter=hasFooter;
    }
}
