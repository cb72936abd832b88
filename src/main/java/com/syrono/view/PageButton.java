package com.syrono.view;

import android.widget.TextView;

/**
 * 翻页按钮：第一页时不能向前，最后一页时不能向后
 */
public class PageButton {

	/**
	 * Page numbers start at 1. With cur 1 and total 5, previous and first are turned off while
	 * next and last stay on.
	 */
	public void Button_select(int cur, int total, TextView pre, TextView next,
			TextView first, TextView last) {
		pre.setEnabled(cur > 1);
		first.setEnabled(cur > 1);
		next.setEnabled(cur < total);
		last.setEnabled(cur < total);
	}
}
