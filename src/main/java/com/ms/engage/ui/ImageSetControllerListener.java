/*
 * Fresco controller listener for one news row. Each time an image, partial or final, is set on the
 * tile, it passes that image's info to the adapter so the tile view can take on the image's aspect
 * ratio.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageSetControllerListener extends BaseControllerListener {

	final ProjectPostAdapterNew adapter;
	final ProjectPostAdapterNew.NewsViewHolder holder;

	ImageSetControllerListener(ProjectPostAdapterNew adapter, ProjectPostAdapterNew.NewsViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
		super.onFinalImageSet(id, imageInfo, anim);
		ProjectPostAdapterNew.setImageAspectRatio(adapter, holder.tileImageView, (ImageInfo) imageInfo);
	}

	@Override
	public void onIntermediateImageSet(String id, Object imageInfo) {
		// Sizing on intermediate images too lets progressive previews shape the tile before the
		// full image arrives.
		super.onIntermediateImageSet(id, imageInfo);
		ProjectPostAdapterNew.setImageAspectRatio(adapter, holder.tileImageView, (ImageInfo) imageInfo);
	}

}
