/*
 * Wraps the platform gesture detector and adds an onUp callback that the platform listener lacks.
 */
package com.syrono.chat.imageswitch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 系统手势识别外加手指抬起（onUp）的回调。
 */
public class GestureDetector {
	private android.view.GestureDetector mDetector;
	private SimpleOnGestureListener mListener;

	public static class SimpleOnGestureListener extends
			android.view.GestureDetector.SimpleOnGestureListener {
		public boolean onUp(MotionEvent e) {
			return false;
		}
	}

	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		mDetector = new android.view.GestureDetector(context, listener);
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = mDetector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Runs after the platform detector has seen the event; the results are ORed, so the
			// event counts as handled if either consumed it.
			handled |= mListener.onUp(ev);
		}
		return handled;
	}
}
