/*
 * Lists digest entries through ArrayAdapter, then replaces each title so that directories (flag
 * "2") carry a "[目录] " prefix and files show only their name.
 */
package com.syrono.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.JinghuaBean;

import java.util.List;

/**
 * 精华区的目录（flag 2）和文件（flag 1）列表
 */
public class JinghuaAdapter extends ArrayAdapter<JinghuaBean> {

	public JinghuaAdapter(Context context, List<JinghuaBean> datas) {
		super(context, R.layout.zmit_adapter_jinghua, R.id.tv_title, datas);
	}

	/**
	 * Clears and refills ArrayAdapter's own list; with the default notify-on-change setting, each
	 * of the two calls refreshes the view.
	 */
	public void refreshData(List<JinghuaBean> datas) {
		clear();
		addAll(datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row and first writes toString() into tv_title; the
		// next line overwrites that text.
		View v = super.getView(position, convertView, parent);
		JinghuaBean bean = getItem(position);
		((TextView) v.findViewById(R.id.tv_title)).setText(("2".equals(bean.getFlag()) ? "[目录] " : "") + bean.getName());
		return v;
	}
}
