/*
 * Image controller listener for the GIF preview fragment that hides the fragment's progress view
 * once the final image is set; other load events keep the base class's default behaviour.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Animatable;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.R;

class GifPreviewControllerListener extends BaseControllerListener {
    final GifPreviewFragment fragment;

    GifPreviewControllerListener(GifPreviewFragment gifPreviewFragment) {
        fragment = gifPreviewFragment;
    }

    @Override
    public void onFinalImageSet(String s, @Nullable Object obj, @Nullable Animatable animatable) {
        ImageInfo imageInfo = (ImageInfo) obj;
        // The progress view is hidden once the final image is set.
        fragment.rootView.findViewById(R.id.gif__preview_progress).setVisibility(View.GONE);
    }
}
