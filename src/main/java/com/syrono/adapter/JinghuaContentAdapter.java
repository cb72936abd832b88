/*
 * Shows the content of each post as the text of Android's simple_list_item_1 row.
 */
package com.syrono.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrono.bean.PostBean;

import java.util.List;

/**
 * 精华区文章内容
 */
public class JinghuaContentAdapter extends ArrayAdapter<PostBean> {

	public JinghuaContentAdapter(Context context, List<PostBean> datas) {
		super(context, android.R.layout.simple_list_item_1, datas);
	}

	/**
	 * Clears and refills the adapter's internal list rather than keeping the caller's list.
	 */
	public void refreshDatas(List<PostBean> datas) {
		clear();
		addAll(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because the root of simple_list_item_1 is a TextView; super writes
		// toString() first, and the next line replaces it with the content.
		TextView v = (TextView) super.getView(position, convertView, parent);
		v.setText(getItem(position).getContent());
		return v;
	}
}
