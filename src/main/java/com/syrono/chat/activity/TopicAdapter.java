/*
 * Binds Notice entries into rows of the club_message_info layout, reusing each row's child views
 * through a ViewHolder kept as the view tag. setNoticeList has to run before the list asks for
 * rows, because getCount and getView read noticeList directly. Every row shows the same head image
 * and a fixed date, and the sender, content, quoted content and target text come from the Notice.
 */
package com.syrono.chat.activity;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.chat.common.ImageLoaderUtil;
import com.syrono.chat.entity.Notice;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
	private List<Notice> noticeList;

	@Override
	public int getCount() {

		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps a reference to the caller's list, so later changes to it appear after
	 * notifyDataSetChanged.
	 */
	public void setNoticeList(List<Notice> noticeList) {
		this.noticeList = noticeList;
		Log.e("msg", "执行了01");
	}

	/**
	 * Image-loader option sets, each built with its own fallback drawable.
	 */
	private DisplayImageOptions clubOptions = ImageLoaderUtil
			.getListOptions(R.drawable.clubinfo);
	private DisplayImageOptions male = ImageLoaderUtil
			.getListOptions(R.drawable.action_default);
	private DisplayImageOptions female = ImageLoaderUtil
			.getListOptions(R.drawable.girl);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("msg", "执行了");
		ImageLoader imageLoader = ImageLoader.getInstance();

		ViewHolder viewHolder;
		// Inflates and looks up child views only for a new row; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					R.layout.club_message_info, null);

			viewHolder.ivUserHead = (ImageView) convertView
					.findViewById(R.id.ivAuthorHeadImg);
			viewHolder.tvUsername = (TextView) convertView
					.findViewById(R.id.tvAuthorName);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent1);
			viewHolder.tvContented = (TextView) convertView
					.findViewById(R.id.tvContented2);
			viewHolder.comefrom = (TextView) convertView
					.findViewById(R.id.tvComeFrom);
			viewHolder.date = (TextView) convertView.findViewById(R.id.tvdate);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Notice no = noticeList.get(position);

		// No image address is given, so every row gets the same image from the male options.
		imageLoader.displayImage(null, viewHolder.ivUserHead, male);
		viewHolder.tvUsername.setText(no.getNotice_from());
		viewHolder.tvContent.setText(no.getContent());
		viewHolder.date.setText("2015-01-01");
		viewHolder.tvContented.setText(no.getPcontent());
		// The come-from label shows the Notice's notice_to value.
		viewHolder.comefrom.setText(no.getNotice_to());
		return convertView;
	}

	class ViewHolder {
		private ImageView ivUserHead;
		private TextView tvUsername;
		private TextView tvContent;
		private TextView tvContented;
		private TextView comefrom;
		private TextView date;

	}
}
