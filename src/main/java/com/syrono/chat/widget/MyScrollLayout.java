/*
 * Keeps one screen per child and shows the current screen by scroll offset; taps pass to the
 * children, while a horizontal swipe is taken over and settled on release.
 */
package com.syrono.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 横向分屏的容器，每个子View占一屏；左右划过四分之一屏宽即切换到相邻一屏。
 */
public class MyScrollLayout extends ViewGroup {
	private int mCurScreen = 0;
	private float mDownX;
	private PageListener pageListener;

	public interface PageListener {
		void page(int page);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i starts at i times the width, so scrollTo(mCurScreen * width) shows exactly
			// that child.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(mCurScreen * width, 0);
	}

	/** 横向移动超过触摸阈值时由本容器接管，表情格子只接收点击 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// mDownX is recorded here because once a child takes the DOWN, onTouchEvent only sees
			// the later MOVE and UP.
			mDownX = ev.getX();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// The content does not follow the finger; the switch happens on release. For width 480
			// the threshold is 120, so dx -150 moves to the next screen.
			if (dx < -getWidth() / 4) {
				snapToScreen(mCurScreen + 1);
			} else if (dx > getWidth() / 4) {
				snapToScreen(mCurScreen - 1);
			}
		}
		return true;
	}

	public void snapToScreen(int screen) {
		// The screen is clamped to the existing children: with three, 5 becomes 2 and -1 becomes
		// 0; the listener is called even if the screen did not change.
		mCurScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
		if (pageListener != null) {
			pageListener.page(mCurScreen);
		}
	}
}
