package com.syrono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.choosepic.ImageBucket;

import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter {
	public Context context;
	public List<ImageBucket> list;
	private ImageLoader imageLoader;

	public PhotoSelectAdapter(Context context, List<ImageBucket> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.photoselect_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.select_image);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.select_name);
			viewHolder.tip = (ImageView) convertView.findViewById(R.id.select_tip);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bean = list.get(position);
		// Visibility is set in both branches because rows are recycled and could otherwise keep a
		// previous row's tip.
		if(bean.isSelect){
			viewHolder.tip.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tip.setVisibility(View.GONE);
		}
		viewHolder.nameTv.setText(bean.bucketName+"    "+bean.count+"张");
		// The first image's path is used as the thumbnail; if it is empty, the second image's path
		// is used. A bucket therefore needs at least one image, and two when the first path is
		// empty.
		String url = list.get(position).imageList.get(0).imagePath;
		if(!url.equals("")){
			imageLoader.displayImage("file://"+url, viewHolder.image);
		}else{
			String url1 = list.get(position).imageList.get(1).imagePath;
			imageLoader.displayImage("file://"+url1, viewHolder.image);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView nameTv;
		ImageView tip;
	}
}
