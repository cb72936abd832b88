/*
 * Lets a screen close itself on a rightward fling. Every touch goes to a gesture detector, but
 * only after setNeedBackGesture(true); the detector's fling check calls finish. Touches still
 * reach the views as usual, because dispatch always goes on to the normal path.
 */
package com.syrono.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base of the app's screens: with the back gesture on, a swipe to the right closes the screen.
 */
public class MBaseActivity extends Activity {

	private GestureDetector gestureDetector;
	private boolean needBackGesture = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The detector is built in onCreate, so a subclass must call super.onCreate before any
		// touch reaches dispatchTouchEvent.
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The detector can report a fling that has no recorded down event; such a fling is
				// ignored.
				if (e1 == null) {
					return false;
				}
				// On a screen 1080 px wide the threshold is 360 px. A fling with dx 400 and dy 150
				// passes, since 150 is under 200, and closes the screen.
				float dx = e2.getX() - e1.getX();
				// 向右滑过三分之一屏宽且以横向为主：返回
				if (dx > getResources().getDisplayMetrics().widthPixels / 3
						&& Math.abs(e2.getY() - e1.getY()) < dx / 2) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	public void setNeedBackGesture(boolean needBackGesture) {
		this.needBackGesture = needBackGesture;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (needBackGesture) {
			// The detector only watches; its result is dropped, so it never stops normal dispatch.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
