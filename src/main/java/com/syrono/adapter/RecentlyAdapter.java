/*
 * Feeds a ListView with RecentlyBean items, one row per bean, each showing a time, title, source
 * and a type badge. getView reuses recycled rows through a ViewHolder kept in the row's tag. It
 * then picks the badge background and label from the bean's type string. refresh swaps in a new
 * list and asks the list to redraw.
 */
package com.syrono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.RecentlyBean;

import java.util.ArrayList;

public class RecentlyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference as passed in, not copied; getCount and getView read it directly, so it
	 * must not be null.
	 */
	private ArrayList<RecentlyBean> datas;

	public RecentlyAdapter(Context context, ArrayList<RecentlyBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	/**
	 * Replaces the whole list and notifies observers, so the ListView asks getCount and getView
	 * again.
	 */
	public void refresh(ArrayList<RecentlyBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A null convertView means there is no row to recycle, so one is inflated and its four
		// TextViews are cached in the tag; later calls skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recently_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.source = (TextView) convertView
					.findViewById(R.id.source);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);

			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RecentlyBean bean = datas.get(position);
		viewHolder.time.setText(bean.time);
		// Any type other than lawyer, news or visa gets the discussion badge; equals is called on
		// type, so it must not be null.
		String flag = bean.type;
		if (flag.equals("lawyer")) {
			setType(viewHolder, R.drawable.recently_lawyer, "律师专栏");
			viewHolder.title.setText(bean.title);
			viewHolder.source.setText(bean.source);
		} else if (flag.equals("news")) {
			setType(viewHolder, R.drawable.recently_news, "移民新闻");

			// News titles carry a place in brackets before the text: "[Sydney]New rule" shows "New
			// rule" as the title and "Sydney" as the source, and the bean's own source is not
			// shown.
			String title = bean.title;
			int start = title.indexOf("[");
			int end = title.indexOf("]");
			String address = title.substring(start + 1, end);
			String titleTemp = title.substring(end + 1);
			viewHolder.title.setText(titleTemp);
			viewHolder.source.setText(address);

		} else if (flag.equals("visa")) {
			setType(viewHolder, R.drawable.recently_visa, "移民签证信息");
			viewHolder.title.setText(bean.title);
			viewHolder.source.setText(bean.source);
		} else {
			setType(viewHolder, R.drawable.recently_taolunqu, "讨论区");
			viewHolder.title.setText(bean.title);
			viewHolder.source.setText(bean.source);
		}

		return convertView;
	}

	/**
	 * Sets both the badge background and its label, so a recycled row does not keep the previous
	 * item's badge.
	 */
	public void setType(ViewHolder viewHolder, int resId, String text) {
		viewHolder.type.setBackgroundResource(resId);
		viewHolder.type.setText(text);
	}

	class ViewHolder {
		public TextView title;
		public TextView source;
		public TextView time;
		public TextView type;
	}

}
