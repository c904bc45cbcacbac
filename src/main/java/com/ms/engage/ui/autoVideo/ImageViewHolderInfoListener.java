/*
 * Fresco controller listener that passes the image info of both the intermediate and the final
 * image to ImageViewHolder.applyScaleType, together with the holder given at construction and that
 * holder's imageView.
 */
package com.ms.engage.ui.autoVideo;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageViewHolderInfoListener extends BaseControllerListener {
    final ImageViewHolder holder;

    ImageViewHolderInfoListener(ImageViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        // The arguments go in the order holder, info, view; imageInfo is nullable, so the cast can
        // hand null on to applyScaleType.
        ImageViewHolder.applyScaleType(holder, (ImageInfo) imageInfo, holder.imageView);
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
        ImageViewHolder.applyScaleType(holder, (ImageInfo) imageInfo, holder.imageView);
    }
}
