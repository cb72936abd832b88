/*
 * Wraps the platform pinch detector so listeners receive this wrapper instead of the platform
 * object, and get the focal point as arguments on every scale step.
 */
package com.syrono.chat.imageswitch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 双指缩放识别，onScale同时给出两指中点。
 */
public class ScaleGestureDetector {
	private android.view.ScaleGestureDetector mDetector;

	public static class SimpleOnScaleGestureListener {
		/** mx, my：两指中点 */
		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	public ScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
		// The anonymous adapter forwards each platform callback; all three pass
		// ScaleGestureDetector.this, so listeners read the scale through getScaleFactor and
		// isInProgress here.
		mDetector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {
					@Override
					public boolean onScale(android.view.ScaleGestureDetector d) {
						return listener.onScale(ScaleGestureDetector.this, d.getFocusX(), d.getFocusY());
					}

					@Override
					public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
						// The default true lets the gesture proceed; returning false from a
						// listener makes the platform detector ignore the rest of that pinch.
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					@Override
					public void onScaleEnd(android.view.ScaleGestureDetector d) {
						listener.onScaleEnd(ScaleGestureDetector.this);
					}
				});
	}

	public boolean onTouchEvent(MotionEvent ev) {
		return mDetector.onTouchEvent(ev);
	}

	public float getScaleFactor() {
		return mDetector.getScaleFactor();
	}

	public boolean isInProgress() {
		return mDetector.isInProgress();
	}
}
