/*
 * Shows gallery items as a grid with one extra footer row that, when bound, asks loadMoreListener
 * for the next page. The loading flag stops repeated requests: binding the footer sets it, and
 * only setLoading(false) from outside clears it. setNoFooter removes the footer row once nothing
 * more is to come. Cells and their menus share one click listener and carry their item and
 * position as tags. removeAndNotify also drops the item from Cache. The placeholder counter is
 * static, so every instance of the adapter shares it.
 */
package com.ms.engage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * The media gallery grid: one cell per item, then a footer that asks for the next page. A tap on
 * a cell (id media_item_container, tagged with its item) or on its menu (tagged with position and
 * item under pin_it and copy_link) goes to the gallery fragment.
 */
public class MediaGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int[] PLACEHOLDERS = {R.drawable.placeholder_1, R.drawable.placeholder_2,
            R.drawable.placeholder_3, R.drawable.placeholder_4, R.drawable.placeholder_5};
    /**
     * Index of the next placeholder to hand out. It moves forward on each call and wraps after the
     * fifth: once placeholder_5 is returned it is 5, so the next call resets it to 0 and returns
     * placeholder_1.
     */
    private static int placeholderIndex;

    final MediaGalleryListActivity activity;
    final View.OnClickListener clickListener;
    final EmptyRecyclerView recyclerView;
    final OnLoadMoreListener loadMoreListener;
    final Fragment fragment;
    /**
     * The caller's list, held by reference. setData swaps it without any notify call, so the
     * caller must refresh the view.
     */
    private ArrayList<MediaGalleryItem> items;
    private boolean noFooter;
    /**
     * Stays true from the footer bind that requested a page until the owner calls
     * setLoading(false), so scrolling back and forth over the footer sends one request, not many.
     */
    private boolean loading;
    private boolean isFromProject;

    public MediaGalleryAdapter(MediaGalleryListActivity activity, ArrayList<MediaGalleryItem> items, View.OnClickListener clickListener,
                               EmptyRecyclerView recyclerView, OnLoadMoreListener loadMoreListener, Fragment fragment) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;
        this.recyclerView = recyclerView;
        this.loadMoreListener = loadMoreListener;
        this.fragment = fragment;
    }

    /** The placeholders take turns, so neighbouring cells differ while their images load. */
    public static int getNextDrawable() {
        if (placeholderIndex >= PLACEHOLDERS.length)
            placeholderIndex = 0;
        return PLACEHOLDERS[placeholderIndex++];
    }

    public void setData(ArrayList<MediaGalleryItem> items) {
        this.items = items;
    }

    /** No footer once every item is there. */
    public void setNoFooter(boolean noFooter) {
        this.noFooter = noFooter;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setIsFromProject(boolean isFromProject) {
        this.isFromProject = isFromProject;
    }

    public void removeAndNotify(int position) {
        // The position must be an item, not the footer. Example: 3 items with a footer, remove
        // position 2. Two items are left, one row is removed, and the changed range from position
        // 2 has length 0.
        MediaGalleryItem removed = items.remove(position);
        // The footer goes with the last item.
        notifyItemRangeRemoved(position, items.isEmpty() && !noFooter ? 2 : 1);
        // The cells below are bound again, so their menus carry their new positions.
        notifyItemRangeChanged(position, items.size() - position);
        Cache.removeMediaGallaryItem(removed);
    }

    @Override
    public int getItemCount() {
        // Example: 4 items and more to load give 5 rows, with the footer at position 4. An empty
        // list shows no footer, even when noFooter is false.
        return items.size() + (noFooter || items.isEmpty() ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last item, where the footer sits, gets type 1.
        return position < items.size() ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.old_feeds_footer_layout, parent, false);
            MAThemeUtil.INSTANCE.setProgressBarColor((ProgressBar) view.findViewById(R.id.old_feeds_footer_progressbar));
            ((TextView) view.findViewById(R.id.old_feeds_id)).setText(R.string.fetching_older);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.media_gallery_item, parent, false);
            // Every cell gets the same id, so the shared listener can tell a cell tap from a tap
            // on its menu.
            view.setId(R.id.media_item_container);
            view.setOnClickListener(clickListener);
            view.findViewById(R.id.more_action_menu).setOnClickListener(clickListener);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            if (!loading && loadMoreListener != null) {
                loading = true;
                // Posted so onLoadMore runs after the current bind pass rather than inside it,
                // where RecyclerView rejects adapter change notifications.
                recyclerView.post(loadMoreListener::onLoadMore);
            }
            return;
        }
        MediaGalleryItem item = items.get(position);
        View view = holder.itemView;
        view.setTag(item);
        View menu = view.findViewById(R.id.more_action_menu);
        // The position tag is refreshed on every bind. That keeps recycled cells, and cells
        // shifted by removeAndNotify, pointing at their current row.
        menu.setTag(R.id.pin_it, position);
        menu.setTag(R.id.copy_link, item);
        view.findViewById(R.id.pinned_view).setVisibility(item.isPinned ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.play_image).setVisibility(item.type.equalsIgnoreCase("Video") ? View.VISIBLE : View.GONE);
        // This grid hides the upload status, the progress view and the variable-size image, and
        // uses only the fixed image.
        view.findViewById(R.id.upload_status_view).setVisibility(View.GONE);
        view.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
        view.findViewById(R.id.media_image_variable).setVisibility(View.GONE);
        SimpleDraweeView image = view.findViewById(R.id.media_image_fixed);
        // A new placeholder is taken on each bind, so a rebound cell may show a different colour
        // from before.
        image.getHierarchy().setPlaceholderImage(getNextDrawable());
        // With a large preview, the small previewUrl loads first as the low-res image.
        // setOldController reuses the view's controller, and a failed large load keeps whatever
        // image was already shown.
        if (item.largePreviewUrl != null && !item.largePreviewUrl.isEmpty()) {
            image.setController(Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(ImageRequest.fromUri(item.previewUrl))
                    .setImageRequest(ImageRequest.fromUri(item.largePreviewUrl))
                    .setOldController(image.getController())
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true).build());
        } else {
            // Without a large preview only previewUrl is loaded; a null URL is not passed on as
            // null.
            image.setImageURI(item.previewUrl != null ? item.previewUrl : "");
        }
    }
}
