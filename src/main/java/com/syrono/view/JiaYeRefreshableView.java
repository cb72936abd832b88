/*
 * A vertical LinearLayout that puts a hidden "正在刷新..." header in as child 0 and treats child 1 as
 * the scrolling content. A touch that moves far enough down and lifts while the content is at its
 * top shows the header and calls the listener once. Further pulls are ignored until finishRefresh
 * hides the header again.
 */
package com.syrono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的容器：内容在顶部时向下拉过一段距离并松手即刷新
 */
public class JiaYeRefreshableView extends LinearLayout {

	private JiaYeRefreshListener mListener;
	private TextView header;
	private float downY;
	private boolean refreshing;

	public JiaYeRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setText("正在刷新...");
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setRefreshListener(JiaYeRefreshListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The pull is measured from the ACTION_DOWN y to the ACTION_UP y and must exceed 60 dp; at
		// density 2 that is 120 px.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing
				&& ev.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
			// Child 0 is always the header added in the constructor, so the content is child 1.
			// With no content, the pull still counts.
			View content = getChildAt(1);
			if (content == null || !content.canScrollVertically(-1)) {
				refreshing = true;
				header.setVisibility(VISIBLE);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			}
		}
		super.dispatchTouchEvent(ev);
		// Every event is reported as handled, whatever the children did with it.
		return true;
	}

	public void finishRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public interface JiaYeRefreshListener {
		void onRefresh(JiaYeRefreshableView view);
	}
}
