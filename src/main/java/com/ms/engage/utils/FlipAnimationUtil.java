/*
 * Animates a pair of views through a 700 ms flip about the vertical axis. The front view turns
 * edge-on, and at the halfway point it is hidden and the back view is shown for the second half.
 * The framework calls initialize before applyTransformation, which creates the Camera and the
 * centre pivot. reverse swaps the views and the rotation sense, so call it before the animation
 * starts.
 */
package com.ms.engage.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimationUtil extends Animation {
	private Camera camera;

	private View frontView;
	private View backView;
	private float pivotX;
	private float pivotY;
	private boolean forward = true;

	public FlipAnimationUtil(View frontView, View backView) {
		this.frontView = frontView;
		this.backView = backView;

		setDuration(700);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		// For example, 0.25 gives 45 degrees, and 0.75 gives 135, which is shifted to -45; when
		// forward, the view turns from 0 to -90, switches views edge-on, then goes from +90 back
		// to 0.
		final double radians = Math.PI * interpolatedTime;
		float degrees = (float) (180.0 * radians / Math.PI);

		if (interpolatedTime >= 0.5f) {
			degrees -= 180.f;
			frontView.setVisibility(View.GONE);
			backView.setVisibility(View.VISIBLE);

		}

		if (forward)
			degrees = -degrees;

		final Matrix matrix = transformation.getMatrix();

		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Moving the pivot to the origin before the rotation and back after it makes the view turn
		// about its centre rather than its left edge.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Integer division: a width of 101 gives a pivot of 50.
		pivotX = width / 2;
		pivotY = height / 2;
		camera = new Camera();
	}

	public void reverse() {
		forward = false;
		View switchView = backView;
		backView = frontView;
		frontView = switchView;
	}
}
