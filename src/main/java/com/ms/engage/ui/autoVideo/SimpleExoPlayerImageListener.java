/*
 * Fresco controller listener that onBind attaches to a video thumbnail load; on each intermediate
 * and final image it resizes that holder's thumbnailView through
 * SimpleExoPlayerViewHolder.updateAspectRatio.
 */
package com.ms.engage.ui.autoVideo;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class SimpleExoPlayerImageListener extends BaseControllerListener {

    final SimpleExoPlayerViewHolder holder;

    @Override
    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
       // Example: a 1280 x 720 image sets the thumbnail ratio to 1.78; a null info leaves the
       // current ratio unchanged.
       SimpleExoPlayerViewHolder.updateAspectRatio(holder,holder.thumbnailView,(ImageInfo) imageInfo);
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
        SimpleExoPlayerViewHolder.updateAspectRatio(holder,holder.thumbnailView,(ImageInfo) imageInfo);
    }

    SimpleExoPlayerImageListener(SimpleExoPlayerViewHolder holder){
        super();
        this.holder=holder;
    }
}
