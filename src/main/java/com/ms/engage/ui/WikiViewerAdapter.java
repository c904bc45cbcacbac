/*
 * Lists a wiki's viewers as rows with photo, name, view count, last view time and platforms. An
 * optional footer row shows a loading message. The footer is on when the adapter starts with 20 or
 * more viewers and sits at position viewers.size(), which getItemViewType uses to tell it apart.
 * Binding the footer either asks the load-more listener for the next page or, when every viewer
 * already fits on screen, turns the footer off and refreshes shortly after. The item count, view
 * types and binds all depend on hasFooter and the list size staying in step.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.WikiViewer;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

public class WikiViewerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setData swaps this list for a new one, and the footer position follows its size.
     */
    ArrayList<WikiViewer> viewers;
    Context context;
    /**
     * May be null. The footer bind checks it before calling.
     */
    OnLoadMoreListener loadMoreListener;
    /**
     * Its layout manager must be a LinearLayoutManager, because the footer bind casts it to read
     * visible positions.
     */
    EmptyRecyclerView recyclerView;
    /**
     * True adds one footer row after the viewers. The constructor sets it, the footer bind clears
     * it when everything fits, and setFooter can change it.
     */
    boolean hasFooter;
    /**
     * Starts at 50 dp and is turned into pixels in the constructor. It sizes the placeholder
     * drawable made from the viewer's name.
     */
    int imageSize = 50;

    public WikiViewerAdapter(ArrayList<WikiViewer> viewers, Context context, OnLoadMoreListener loadMoreListener, EmptyRecyclerView recyclerView) {
        this.viewers = viewers;
        this.context = context;
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        // A first list of 20 or more viewers turns the footer on. With 19 or fewer it stays off.
        if (viewers.size() >= 20) {
            hasFooter = true;
        }
        imageSize = UiUtility.dpToPx(context, imageSize);
    }


    @Override
    public int getItemCount() {
        // Example: 20 viewers with a footer give 21 rows, the footer at position 20.
        if (hasFooter)
            return viewers.size() + 1;
        else
            return viewers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position viewers.size() is the footer, type 2, and every earlier position is a viewer
        // row, type 1. Without a footer no position reaches viewers.size().
        return position == viewers.size() ? 2 : 1;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 1 gets the footer layout.
        if (viewType == 1)
            return new ItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.wiki_viewer_item, parent, false));
        else
            return new FooterViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.old_feeds_footer_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 1) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final WikiViewer viewer = viewers.get(position);
            // Photo shape 2 makes the image round, but only when the view already has rounding
            // params to change.
            if (Utility.getPhotoShape(context) == 2) {
                RoundingParams roundingParams = viewHolder.profileImage.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    viewHolder.profileImage.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            // A default drawable made from the viewer's name is set first, so a row with no photo,
            // or one still loading, shows it.
            viewHolder.profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromSenderName(context, viewer.name, imageSize));
            // Null, blank or default photo URLs set an empty URI instead of loading a remote
            // image.
            if (viewer.userImageUrl == null || viewer.userImageUrl.trim().length() == 0 || Utility.isDefaultPhoto(viewer.userImageUrl))
                viewHolder.profileImage.setImageURI(Uri.EMPTY);
            else {
                // Spaces become %20 and the result is written back into the viewer, so later binds
                // reuse the encoded URL.
                viewer.userImageUrl = viewer.userImageUrl.replaceAll(" ", "%20");
                viewHolder.profileImage.setImageURI(Uri.parse(viewer.userImageUrl));
            }
            viewHolder.nameText.setText(viewer.name);
            viewHolder.totalViewText.setText(viewer.userViewCount + " " + context.getString(R.string.str_total_views));
            // updatedAt must hold a number. Long.parseLong throws NumberFormatException for
            // anything else, including null.
            viewHolder.viewAtText.setText(context.getString(R.string.str_viewed) + " " + TimeUtility.formatActiveAtTime(Long.parseLong(viewer.updatedAt), true));
            // Builds the platform text. Each label is followed by a comma, every label after
            // Android is preceded by a space, and the last comma is cut below. Example: Android
            // and web give "Android, Web" in their string resources.
            StringBuffer stringBuffer = new StringBuffer();

            if (viewer.platforms.contains(Constants.PLATFORM_ANDROID_CODE)) {
                stringBuffer.append(context.getString(R.string.str_android));
                stringBuffer.append(",");
            }

            if (viewer.platforms.contains(Constants.PLATFORM_IPHONE_CODE)) {
                stringBuffer.append(" ").append(context.getString(R.string.str_iphone)).append(",");
            }

            if (viewer.platforms.contains(Constants.PLATFORM_WEB_CODE)) {
                stringBuffer.append(" ").append(context.getString(R.string.str_web)).append(",");
            }

            if (viewer.platforms.contains(Constants.PLATFORM_EMAIL_CODE)) {
                stringBuffer.append(" ").append(context.getString(R.string.str_email)).append(",");
            }

            // Desktop and messenger codes share one desktop label, added once even when both are
            // present.
            if (viewer.platforms.contains(Constants.PLATFORM_DESKTOP_CODE) || viewer.platforms.contains(Constants.PLATFORM_MESSENGER_CODE)) {
                stringBuffer.append(" ").append(context.getString(R.string.str_desktop)).append(",");
            }

            if (viewer.platforms.contains(Constants.PLATFORM_IPAD_CODE)) {
                stringBuffer.append(" ").append(context.getString(R.string.str_ipad)).append(",");
            }
            if (viewer.platforms.contains(Constants.PLATFORM_WINDOWSPH_CODE)) {
                stringBuffer.append(" ").append(context.getString(R.string.str_windowsph)).append(",");
            }
            if (viewer.platforms.contains(Constants.PLATFORM_MAC_CODE)) {
                stringBuffer.append(" ").append(context.getString(R.string.str_mac)).append(",");
            }

            // Drops the trailing comma. With no platform matched, the text is empty.
            viewHolder.platformText.setText(stringBuffer.length() != 0 ? stringBuffer.substring(0, stringBuffer.length() - 1) : "");


            // A new listener on each bind ties the click to this row's viewer, so a recycled view
            // does not act on the viewer it showed before.
            viewHolder.itemView.setOnClickListener(new ActionClickListener4(this, viewer, 2));
        } else {
            // Footer branch. The cast requires the list's layout manager to be a
            // LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            Log.d("last Visible item ", "" + (layoutManager.findLastVisibleItemPosition() + 1));
            Log.d("position ", "" + (position));
            // With no viewers the footer is neither hidden nor used to load more.
            if (viewers.size() == 0) {
                return;
            }

            // If the first row is visible and the last fully visible row reaches the end of the
            // viewers, the whole list fits and no page is asked for. The footer is turned off and
            // a delayed refresh removes it. Example: 20 viewers, first visible 0, last fully
            // visible 19, and 19 + 1 >= 20.
            if (layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= viewers.size()) {
                hasFooter = false;
                fireBackRepeatedly(holder);

            } else if ((layoutManager.findLastVisibleItemPosition() + 1) == position) {
                // On that else path, more viewers are asked for only when the footer's position
                // comes right after the last visible row. Example: footer at 20 while row 19 is
                // the last visible.
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }


    /**
     * Holds one row's views, looked up once when the holder is made, so binds only set values.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView profileImage;
        TextView viewAtText;
        TextView nameText;
        TextView totalViewText;
        TextView platformText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_img);
            viewAtText = itemView.findViewById(R.id.viewAt);
            nameText = itemView.findViewById(R.id.name);
            totalViewText = itemView.findViewById(R.id.totalView);
            platformText = itemView.findViewById(R.id.platform_name);

        }
    }


    /**
     * Posts a single notifyDataSetChanged 200 ms later on a Handler for the calling thread's
     * looper. The refresh then runs after the current bind instead of inside it.
     */
    private void fireBackRepeatedly(RecyclerView.ViewHolder holder) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WikiViewerAdapter.this.notifyDataSetChanged();
            }
        }, 200);
    }

    /**
     * Replaces the list and redraws every row. hasFooter is left as it was, so the footer stays on
     * or off whatever the new size.
     */
    public void setData(ArrayList<WikiViewer> viewers) {
        this.viewers = viewers;
        notifyDataSetChanged();
    }

    /**
     * Footer setup runs once per holder and the bind changes none of it. The text joins two
     * strings with a space, and the text and progress bar take the theme colors.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView txtview = (TextView) itemView.findViewById(R.id.old_feeds_id);

            String history = context.getString(R.string.fetching_older) + " " + context.getString(R.string.access_history);

            txtview.setText(history);

            MAThemeUtil themeUtil = MAThemeUtil.INSTANCE;
            themeUtil.setThemColorTextSelector(txtview);

            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.old_feeds_footer_progressbar);
            themeUtil.setProgressBarColor(progressBar);

        }
    }

    /**
     * Changes only the flag. No notify call is made, so the row count changes on the next refresh.
     */
    public void setFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }
}
