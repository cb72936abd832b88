/*
 * Lays pages side by side, each one container width plus mPageMargin apart, and shows the current
 * one by scrolling the container. populate keeps at most three adapter pages alive around
 * mCurItem, onLayout places their views by position, and onTouchEvent drags the scroll and settles
 * on a page through setCurrentItem, which reports a change to the listener.
 */
package com.syrono.chat.imageswitch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 左右翻页的容器：当前页及其左右两页由PagerAdapter创建，其余页销毁。
 * 触摸事件由使用者交给onTouchEvent，横向拖过三分之一页宽即翻页。
 */
public class ViewPager extends ViewGroup {
	private PagerAdapter mAdapter;
	private OnPageChangeListener mListener;
	/**
	 * Maps a page position to the object instantiateItem returned; onLayout uses it to find where
	 * each child belongs.
	 */
	private Map<Integer, Object> mItems = new HashMap<Integer, Object>();
	private int mCurItem;
	private int mPageMargin;
	private float mDownX;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/** prePosition：翻页前的页 */
		void onPageSelected(int position, int prePosition);

		/** 0 静止，1 拖动中，2 自动滑到位 */
		void onPageScrollStateChanged(int state);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		populate();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setPageMargin(int margin) {
		mPageMargin = margin;
	}

	/** 页间距露出的是容器的背景 */
	public void setPageMarginDrawable(Drawable d) {
		setBackgroundDrawable(d);
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		int pre = mCurItem;
		mCurItem = item;
		populate();
		// The page offset includes the margin: with width 480 and margin 20, item 2 scrolls to
		// 1000.
		scrollTo(mCurItem * (getWidth() + mPageMargin), 0);
		if (item != pre && mListener != null) {
			mListener.onPageSelected(item, pre);
		}
	}

	/** 建立当前页左右各一页，销毁其余页；显示到窗口之前不做 */
	private void populate() {
		// Without a window token nothing is built yet; onAttachedToWindow calls populate again, so
		// an adapter set earlier still gets its pages.
		if (mAdapter == null || getWindowToken() == null) {
			return;
		}
		mAdapter.startUpdate(this);
		Iterator<Map.Entry<Integer, Object>> it = mItems.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Object> e = it.next();
			// Keeps only the neighbours: with mCurItem 5, pages 4, 5 and 6 survive, and all others
			// are destroyed and removed through the iterator.
			if (Math.abs(e.getKey() - mCurItem) > 1) {
				mAdapter.destroyItem(this, e.getKey(), e.getValue());
				it.remove();
			}
		}
		// Creates the missing pages in range, clamped to 0 and getCount() - 1, so page 0 gets only
		// pages 0 and 1.
		for (int i = Math.max(0, mCurItem - 1); i <= mCurItem + 1 && i < mAdapter.getCount(); i++) {
			if (!mItems.containsKey(i)) {
				mItems.put(i, mAdapter.instantiateItem(this, i));
			}
		}
		mAdapter.finishUpdate(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		populate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l + mPageMargin;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			for (Map.Entry<Integer, Object> e : mItems.entrySet()) {
				if (mAdapter.isViewFromObject(child, e.getValue())) {
					// width already includes the margin, so the gap between pages shows the
					// container background.
					child.layout(e.getKey() * width, 0, e.getKey() * width + r - l, b - t);
				}
			}
		}
		scrollTo(mCurItem * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int width = getWidth() + mPageMargin;
		// dx is measured before the switch; on ACTION_DOWN it uses the previous press and is not
		// used.
		float dx = ev.getX() - mDownX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mListener != null) {
				mListener.onPageScrollStateChanged(1);
				mListener.onPageScrolled(mCurItem, Math.abs(dx) / width, (int) -dx);
			}
			scrollTo((int) (mCurItem * width - dx), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int item = mCurItem;
			// The threshold is a third of the page width with margin, in integer division: for
			// width 500, dx -200 passes -166 and moves to the next page, clamped to the last one.
			if (dx < -width / 3 && item < mAdapter.getCount() - 1) {
				item++;
			} else if (dx > width / 3 && item > 0) {
				item--;
			}
			setCurrentItem(item, true);
			if (mListener != null) {
				mListener.onPageScrollStateChanged(0);
			}
			break;
		}
		// Always consuming the event keeps the following MOVE and UP events coming to this view.
		return true;
	}
}
