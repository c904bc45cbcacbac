/*
 * Image load listener that keeps a drawee view's aspect ratio matched to the image it shows. Both
 * the intermediate and the final image run ShareScreen.setImageAspectRatio with the loaded
 * ImageInfo. The ratio is set from the intermediate frame and set again when the final image
 * arrives.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Animatable;
import android.util.Log;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

class ShareScreenImageListener extends BaseControllerListener {
    final ShareScreen screen;
    final SimpleDraweeView view;

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
        {
            ImageInfo imageInfo1 = (ImageInfo) imageInfo;
            Log.i("AwardDraweeUpdate", "Image is fully loaded!");
            // Updating the aspect ratio
            ShareScreen.setImageAspectRatio(screen, view, imageInfo1);
        }
    }

    @Override
    public void onIntermediateImageSet(String id, Object imageInfo) {
        // Only this callback also calls super; the final-image callback skips it.
        ImageInfo imageInfo1 = (ImageInfo) imageInfo;
        super.onIntermediateImageSet(id, imageInfo1);
        // Updating the aspect ratio
        ShareScreen.setImageAspectRatio(screen, view, imageInfo1);
    }

    ShareScreenImageListener(ShareScreen shareScreen, SimpleDraweeView simpleDraweeView) {
        super();
        this.screen = shareScreen;
        this.view = simpleDraweeView;
    }
}
