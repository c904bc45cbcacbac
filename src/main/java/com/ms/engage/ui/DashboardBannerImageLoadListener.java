/*
 * A Drawee controller listener that keeps a dashboard banner's shape matched to its image. On each
 * intermediate image and again on the final one, it passes the reported ImageInfo to
 * DashboardWebView.updateBannerAspectRatio, so the ratio can change when a preview arrives and
 * once more for the full image.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

class DashboardBannerImageLoadListener extends BaseControllerListener {
    final DashboardWebView dashboard;
    final SimpleDraweeView imageView;

    DashboardBannerImageLoadListener(DashboardWebView dashboard, SimpleDraweeView imageView) {
        this.dashboard = dashboard;
        this.imageView = imageView;
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo2, Animatable animatable) {
        super.onFinalImageSet(id, imageInfo2, animatable);
        // The listener is untyped, so imageInfo2 arrives as Object and is cast to ImageInfo.
        DashboardWebView.updateBannerAspectRatio(dashboard, imageView, (ImageInfo) imageInfo2);
    }

    @Override
    public void onIntermediateImageSet(String id, Object imageInfo2) {
        super.onIntermediateImageSet(id, imageInfo2);
        DashboardWebView.updateBannerAspectRatio(dashboard, imageView, (ImageInfo) imageInfo2);
    }
}
