/*
 * Resizes the certificate preview once its final image has loaded, setting the view's aspect ratio
 * to the image's width divided by its height.
 */
package com.ms.engage.ui.learns

import android.graphics.drawable.Animatable
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.R

/** Gives the certificate preview the proportions of the image once it has loaded. */
class CertificateControllerListener(private val activity: CourseDetailsActivity) : BaseControllerListener<ImageInfo>() {
    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        // A zero height would make the ratio infinite, so the view is left as it is; for an
        // 800×600 image the ratio is 1.333.
        if (imageInfo == null || imageInfo.height == 0) return
        activity.findViewById<SimpleDraweeView>(R.id.certificateImage1)?.aspectRatio =
            imageInfo.width.toFloat() / imageInfo.height
    }
}
