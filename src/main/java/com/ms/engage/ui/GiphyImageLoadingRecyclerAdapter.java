/*
 * Feeds animated GIF tiles to a RecyclerView. Each tile is loaded by Fresco from the item's small
 * URL, plays automatically and shows a loading image until it arrives. Every tile is a square
 * sized from the display width. setData copies the given list but does not notify, so callers such
 * as GifGridfragment.updateAdapter must notify afterwards.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.GifUrl;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GiphyImageLoadingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private LayoutInflater inflater;
    private List<GifUrl> gifUrls = new ArrayList<>();
    private Activity activity;
    /**
     * Side of each square tile in pixels: a display 1080 wide gives 1080 / 4 - 2 = 268.
     */
    private int imageSize;

    public GiphyImageLoadingRecyclerAdapter(Activity context, EmptyRecyclerView lstAlbums) {
        activity = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        imageSize = (size.x / 4) - 2;

    }

    /**
     * Returns null for a position past the end instead of throwing.
     */
    public GifUrl getItem(int position) {
        if(gifUrls!=null && position<gifUrls.size())
            return gifUrls.get(position);
        return null;
    }

    /**
     * There is only one view type, 1, and both onCreateViewHolder and onBindViewHolder check for
     * it.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Any other view type would leave the holder null.
        RecyclerView.ViewHolder item = null;

        switch (viewType) {
            case 1:
                final View row = inflater.inflate(activity.getResources()
                        .getLayout(R.layout.gif_item_layout), parent, false);
                item = new ItemHolder(row);
                break;


        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        if (gifUrls != null && position<gifUrls.size())
            return position;
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {

        if (holder.getItemViewType() == 1) {

            // itemView is set from the constructor argument, which RecyclerView requires to be
            // non-null, so this branch runs on every bind: the row is tagged with its small URL
            // and a new controller is attached.
            if (((ItemHolder) holder).itemView != null ||((ItemHolder) holder).itemView != null && !((ItemHolder) holder).itemView.getTag().toString().equalsIgnoreCase(gifUrls.get(position).smallUrl)) {
                ((ItemHolder) holder).itemView.setTag(gifUrls.get(position).smallUrl);

                // The existing hierarchy is reused and only its progress image is set, so the view
                // keeps the rest of its settings.
                final GenericDraweeHierarchy hierarchy = ((ItemHolder) holder).albumImage.getHierarchy();
                hierarchy.setProgressBarImage(R.drawable.gif_loading_small);
                final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(gifUrls.get(position).smallUrl)
                        .setAutoPlayAnimations(true)
                        .build();

                ((ItemHolder) holder).albumImage.setHierarchy(hierarchy);
                ((ItemHolder) holder).albumImage.setController(controller);

            }

            (((ItemHolder) holder).albumImage).getLayoutParams().height = (imageSize);
            (((ItemHolder) holder).albumImage).getLayoutParams().width = (imageSize);

        }

    }


    /**
     * Holds a tile's drawee view, looked up once when the row is created.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView albumImage;

        View itemView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            albumImage = (SimpleDraweeView) itemView
                    .findViewById(R.id.albumImage);
        }
    }


    @Override
    public int getItemCount() { return gifUrls.size();}

    public void setData(List<GifUrl> data) {
        gifUrls = new ArrayList<>(data);
    }

    /**
     * Gives the same count as getItemCount.
     */
    public int getListSize() {
        return gifUrls.size();
    }


}
