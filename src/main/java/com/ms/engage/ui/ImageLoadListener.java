/*
 * Fresco controller listener that sizes a post's tile image to match the aspect ratio of the image
 * once it loads. It applies the ratio on both the intermediate and the final image, so the tile
 * takes its shape before full resolution arrives.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageLoadListener extends BaseControllerListener {

    final CompanyPostAdapterNew adapter;
    final CompanyPostAdapterNew.PostViewHolder holder;

    ImageLoadListener(CompanyPostAdapterNew adapterNew, CompanyPostAdapterNew.PostViewHolder vh) {
        this.adapter = adapterNew;
        this.holder = vh;
    }

    @Override
    public void onFinalImageSet(String s, Object o, Animatable animatable) {
        super.onFinalImageSet(s, o, animatable);
        // The Object passed in is cast to ImageInfo, so the controller must deliver ImageInfo
        // here.
        CompanyPostAdapterNew.setImageAspectRatio(adapter, holder.tileImage, (ImageInfo) o);
    }

    @Override
    public void onIntermediateImageSet(String id, Object imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
        CompanyPostAdapterNew.setImageAspectRatio(adapter, holder.tileImage, (ImageInfo) imageInfo);
    }
}
