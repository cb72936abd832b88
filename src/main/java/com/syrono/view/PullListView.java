/*
 * A ListView with a pull-down header row and optional footer rows. Touches at the top of the list
 * move a state machine from DONE through PULL and RELEASE to REFRESHING, shown by the header's
 * padding and text. Lifting in RELEASE calls the refresh listener, and onRefreshComplete must then
 * be called to return to DONE. Stopping on the last row while the load-more footer is attached
 * calls the scroll-end listener. Flags track the footers so each is attached at most once.
 */
package com.syrono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeria.syrono.R;

/**
 * A ListView with pull-down refresh (its own header row at position 0) and a footer row for loading
 * the next page: "加载更多" (addFoot) or the end of the list (addEndFoot).
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnScrollEndListener {
		void onScrollEnd();
	}

	/**
	 * DONE hides the header. PULL and RELEASE show it partly or fully while dragging. REFRESHING
	 * keeps it fully shown and stops touch tracking.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	/** 滑到底部时直接加载下一页；为 false 时点击底部才加载 */
	public boolean isBottomLoading = true;
	/** 加载更多的底部 */
	public View footerView;
	private View endFooterView;
	private boolean footAdded, endFootAdded;
	private TextView footerText;
	private ProgressBar footerProgress;

	private View headView;
	private TextView headTips;
	private ProgressBar headProgress;
	private int headHeight;
	private int state = DONE;
	/**
	 * -1 means no pull is being tracked: either there is no touch, or the touch started with the
	 * list scrolled down.
	 */
	private float startY = -1;

	private OnRefreshListener refreshListener;
	private OnScrollEndListener scrollEndListener;

	public PullListView(Context context) {
		this(context, null);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pulllistview_head, this, false);
		headTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headProgress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// measure(0, 0) uses UNSPECIFIED in both directions, which gives the header's natural
		// height before it is attached.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// The header is not selectable. As the first header it is position 0, so
		// getFirstVisiblePosition() == 0 means the list is at its top.
		addHeaderView(headView, null, false);
		setState(DONE);

		footerView = inflater.inflate(R.layout.pulllistview_footer, this, false);
		footerText = (TextView) footerView.findViewById(R.id.pull_list_view_footer_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_list_view_footer_progress);
		endFooterView = inflater.inflate(R.layout.pulllistview_footer_end, this, false);
		// The list listens to its own scrolling; a later setOnScrollListener call replaces this
		// and stops the end-of-list callback.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnScrollEndListener(OnScrollEndListener listener) {
		scrollEndListener = listener;
	}

	private void setState(int state) {
		this.state = state;
		headProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headTips.setText(state == REFRESHING ? "正在刷新..." : state == RELEASE ? "松开刷新" : "下拉刷新");
		if (state == DONE) {
			// A negative top padding equal to the header's height pushes the whole header out of
			// view.
			headView.setPadding(0, -headHeight, 0, 0);
		} else if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener nothing is pulled. While refreshing, touches go straight to
		// normal scrolling until onRefreshComplete.
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts being tracked once the top row comes
				// into view.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				// pull is half the finger travel. With headHeight 80, a drag of 200 px gives 100,
				// which is past 80: RELEASE with top padding 20. A drag of 100 px gives 50: PULL
				// with padding -30.
				int pull = startY < 0 ? 0 : (int) (ev.getY() - startY) / 2;
				if (pull > 0) {
					setState(pull > headHeight ? RELEASE : PULL);
					headView.setPadding(0, pull - headHeight, 0, 0);
				} else if (state != DONE) {
					// Dragging back to or above the starting point drops the header to DONE.
					setState(DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture is treated like a lift, so it can also start a refresh.
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL) {
					setState(DONE);
				}
				break;
			}
		}
		// The event always reaches ListView, so normal scrolling goes on during a pull.
		return super.onTouchEvent(ev);
	}

	/** 显示正在刷新（不通知监听） */
	public void loading() {
		// This also blocks pulling until onRefreshComplete, because touches are ignored while
		// REFRESHING.
		setState(REFRESHING);
	}

	/** 下拉刷新结束 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	/** 底部加载结束 */
	public void onUpRefreshComplete() {
		// Only resets the footer's text and spinner; the footer stays attached.
		footerLoadfinished();
	}

	public void footerLoadfinished() {
		footerProgress.setVisibility(View.GONE);
		footerText.setText("加载更多");
	}

	public void footerIsLoading() {
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
	}

	public void addFoot() {
		if (!footAdded) {
			addFooterView(footerView, null, false);
			footAdded = true;
		}
	}

	public void removeFoot() {
		if (footAdded) {
			removeFooterView(footerView);
			footAdded = false;
		}
	}

	public void addEndFoot() {
		if (!endFootAdded) {
			addFooterView(endFooterView, null, false);
			endFootAdded = true;
		}
	}

	public void removeEndFoot() {
		if (endFootAdded) {
			removeFooterView(endFooterView);
			endFootAdded = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行且有"加载更多"时：加载下一页
		if (scrollState == SCROLL_STATE_IDLE && scrollEndListener != null && footAdded
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount() counts the header and footers, so the test above holds when the footer
			// row is visible. The footer shows loading only when isBottomLoading is set;
			// onScrollEnd is called either way.
			if (isBottomLoading) {
				footerIsLoading();
			}
			scrollEndListener.onScrollEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
