/*
 * Forwards every gesture callback to a replaceable delegate, so the listener given to a
 * GestureDetector can stay fixed while the gesture behaviour behind it is swapped with
 * setDelegate. Each override returns the delegate's result unchanged, so whether an event counts
 * as consumed is decided entirely by the current delegate.
 */
package com.ms.engage.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureDelegateListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Starts as a plain SimpleOnGestureListener, which consumes nothing, so gestures before
	 * setDelegate is called are ignored; passing null to setDelegate makes the next callback throw
	 * a NullPointerException.
	 */
	private GestureDetector.SimpleOnGestureListener delegate = new GestureDetector.SimpleOnGestureListener();
	
	public GestureDelegateListener() {
	}
	
	public void setDelegate(GestureDetector.SimpleOnGestureListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return delegate.onDoubleTap(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return delegate.onDoubleTapEvent(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return delegate.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return delegate.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		delegate.onLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return delegate.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		delegate.onShowPress(e);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return delegate.onSingleTapConfirmed(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return delegate.onSingleTapUp(e);
	}	
}
