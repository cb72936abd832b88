/*
 * Makes the child Buttons of the inflated layout act as one choice: a click selects its child by
 * index, updates every child's selected state and reports the choice.
 */
package com.syrono.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 分段按钮：布局中写入的子Button依次为各段，同一时间只选中一段。
 */
public class SegmentButton extends LinearLayout implements View.OnClickListener {
	private OnCheckedChangeListener mListener;
	private int mChecked = 0;

	public interface OnCheckedChangeListener {
		void onCheckedChanged(int position, Button button);
	}

	public SegmentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	/** 设置后立即回调当前选中的一段，界面打开时即有内容 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
		check(mChecked);
	}

	@Override
	public void onClick(View v) {
		check(indexOfChild(v));
	}

	private void check(int position) {
		mChecked = position;
		for (int i = 0; i < getChildCount(); i++) {
			// Only the chosen child is selected, so its selector drawables show which segment is
			// on.
			getChildAt(i).setSelected(i == position);
		}
		if (mListener != null) {
			// Fires on every click, including a click on the segment already chosen; each child
			// must be a Button for this cast.
			mListener.onCheckedChanged(position, (Button) getChildAt(position));
		}
	}
}
