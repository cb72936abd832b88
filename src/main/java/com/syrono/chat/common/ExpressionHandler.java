/*
 * Builds three pages of expression grids inside a MyScrollLayout and draws a row of page-indicator
 * dots below them. addGridView fills the scroll layout with one GridView per page, and every grid
 * shares the caller's click listener. setCurPage redraws the dots and marks the current page dark.
 * Both loops use the same fixed count of three, so dot ids 0 to 2 match the page indexes given to
 * ExpressionAdapter.
 */
package com.syrono.chat.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmeria.syrono.R;
import com.syrono.chat.adapter.ExpressionAdapter;
import com.syrono.chat.widget.MyScrollLayout;

public class ExpressionHandler {
	/**
	 * Holds the most recently created grid. It stays null until addGridView first runs, which lets
	 * a later call detect that pages already exist.
	 */
	private GridView gridView = null;
	private MyScrollLayout slExpression = null;
	private Context context = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private LinearLayout llExpressionBottom = null;
	private ImageView ivIndex = null;
	
	public ExpressionHandler(Context context, MyScrollLayout slExpression, LinearLayout llExpressionBottom, AdapterView.OnItemClickListener itemClickListener) {
		this.context = context;
		this.slExpression = slExpression;
		this.itemClickListener = itemClickListener;
		this.llExpressionBottom = llExpressionBottom;
	}

	public void addGridView() {
		// On a repeat call the old pages are cleared first, so the layout keeps exactly three
		// pages instead of piling up more.
		if (gridView != null) {
			slExpression.removeAllViews();
		}
		for (int i = 0; i < 3; i++) {
			this.gridView = new GridView(this.context);
			// Each page's adapter is given its page index, 0 to 2.
			gridView.setAdapter(new ExpressionAdapter(context, i));
			gridView.setNumColumns(6);
			gridView.setHorizontalSpacing(3);
			gridView.setVerticalSpacing(2);
			gridView.setOnItemClickListener(itemClickListener);
			gridView.setPadding(0, 0, 0, 0);
			gridView.setScrollBarStyle(7);
			gridView.setScrollbarFadingEnabled(true);
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			layout.addView(gridView);
			layout.setPadding(0, 0, 0, 0);
			// append at the end of the scroll layout
			slExpression.addView(layout, -1);
		}
	}
	
	public void setCurPage(int pageIndex) {
		// Every dot is rebuilt on each call, not just the two that change.
		this.llExpressionBottom.removeAllViews();
		for (int i=0; i<3; i++) {
			this.ivIndex = new ImageView(this.context);
			ivIndex.setPadding(6, 0, 6, 0);
			ivIndex.setImageResource(R.drawable.dot_light);
			ivIndex.setId(i);
			// The dot's id is its page number. A pageIndex outside 0 to 2 leaves all three dots
			// light.
			if(ivIndex.getId() == pageIndex){
				ivIndex.setImageResource(R.drawable.dot_dark);
			}
			this.llExpressionBottom.addView(ivIndex);
		}
	}
}
