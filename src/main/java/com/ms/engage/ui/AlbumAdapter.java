/*
 * Binds Cache.albumsSorted, read directly and not copied, to album rows in a RecyclerView. Each
 * row shows the photo count, the bucket name and a small Fresco thumbnail of the cover image. The
 * row is tagged with its bucket id and shows a checkmark when that id equals the id passed to the
 * constructor. The click listener is attached once per view holder, and the host reads the tag
 * when a row is clicked.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    Context context;
    int selectedBucketId;
    View.OnClickListener itemClickListener ;
    public AlbumAdapter(Context context, View.OnClickListener itemClickListener, int selectedBucketId) {
        super();
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.selectedBucketId = selectedBucketId;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView albumImage;
        TextView nameView;
        TextView countView;
        View checkView;
        View parentView;
        public AlbumViewHolder (View view){
            super(view);
            albumImage = view.findViewById(R.id.albumImage);
            nameView = view.findViewById(R.id.albumName);
            countView = view.findViewById(R.id.albumCount);
            parentView = view.findViewById(R.id.albumParent);
            checkView = view.findViewById(R.id.check);
            // Each row's clickable parent reports to the listener passed to the adapter.
            parentView.setOnClickListener(itemClickListener);
        }
    }
    @Override
    public int getItemCount() {
        return Cache.albumsSorted.size();
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        CustomGalleryActivity.AlbumEntry entry = Cache.albumsSorted.get(position);
        // A null entry leaves the row without new data bound to it.
        if (entry!=null) {
            holder.countView.setText(String.valueOf(entry.photos.size()));
            holder.nameView.setText(entry.bucketName);
			String gralleryURI = entry.coverItem.sdcardPath;
			if (gralleryURI != null && !gralleryURI.isEmpty() && !gralleryURI.startsWith("file://")) {
				gralleryURI = "file://" + gralleryURI;
			}
			// ResizeOptions asks the pipeline to decode near 80 by 80 pixels instead of at full
			// size.
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(gralleryURI))
					.setResizeOptions(new ResizeOptions(80, 80)).build();
			// Passing the old controller lets Fresco reuse it when the view is recycled.
			PipelineDraweeController imageController =
					(PipelineDraweeController) Fresco.newDraweeControllerBuilder()
							.setImageRequest(imageRequest)
							.setOldController(holder.albumImage.getController())
							.build();

			holder.albumImage.setController(imageController);
			holder.parentView.setTag(entry.bucketId);
			holder.checkView.setVisibility( (this.selectedBucketId == entry.bucketId) ? View.VISIBLE : View.GONE);
        }

    }


    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.album_tem, parent, false);
        return new AlbumViewHolder(itemView);
    }

}
