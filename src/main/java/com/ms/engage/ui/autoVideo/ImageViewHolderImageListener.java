/*
 * Fresco controller listener that passes the image info of both the intermediate and the final
 * image to ImageViewHolder.applyAspectRatio, together with the holder given at construction and
 * that holder's imageView.
 */
package com.ms.engage.ui.autoVideo;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageViewHolderImageListener extends BaseControllerListener {
    final ImageViewHolder holder;

    ImageViewHolderImageListener(ImageViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        // imageInfo is nullable, so this cast can hand null to applyAspectRatio; the same holder
        // is reused for every image event.
        ImageViewHolder.applyAspectRatio(holder, holder.imageView, (ImageInfo) imageInfo);
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
        ImageViewHolder.applyAspectRatio(holder, holder.imageView, (ImageInfo) imageInfo);
    }
}
