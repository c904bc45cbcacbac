/*
 * Fresco controller listener that resizes the certificate image view on CourseDetailsActivity
 * whenever an image arrives. Intermediate and final results are handled the same way.
 */
package com.ms.engage.ui.learns

import android.graphics.drawable.Animatable

import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.R

/**
 * Holds the activity so each callback can look up certificateImage1 and hand the loaded image's
 * dimensions to updateViewSize.
 */
class CertificateInfoListener(private val activity: CourseDetailsActivity) : BaseControllerListener<Any>() {
		override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
			super.onFinalImageSet(id, imageInfo, animatable)
			val draweeView = activity.findViewById<SimpleDraweeView>(R.id.certificateImage1)
			// The cast is to a nullable ImageInfo, so a null imageInfo is passed through rather
			// than throwing.
			activity.updateViewSize(draweeView, imageInfo as ImageInfo?)
		}

		override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
			super.onIntermediateImageSet(id, imageInfo)
			val draweeView = activity.findViewById<SimpleDraweeView>(R.id.certificateImage1)
			activity.updateViewSize(draweeView, imageInfo as ImageInfo?)
		}
	}
