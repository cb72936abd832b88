/*
 * Binds a list of User records to rows that show an avatar and a login id, and opens a chat screen
 * with the tapped user. Each row's views are looked up once and kept in a ViewHolder tagged on the
 * recycled view. Every bind reloads the avatar through the shared ImageLoader with a gender-based
 * placeholder and attaches a fresh click listener for that position.
 */
package com.syrono.chat.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.chat.activity.ChatActivity;
import com.syrono.chat.api.JiaoYouApi;
import com.syrono.chat.common.ImageLoaderUtil;
import com.syrono.chat.entity.User;
import com.syrono.manager.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LotAdapter extends BaseAdapter {
	public LotAdapter(List<User> list,int viewposition) {
		this.viewposition= viewposition;
		// Field initialisers run before this body, so the passed list replaces the empty default;
		// a null list here makes getCount fail.
		this.list = list;
		
	}

	private int viewposition;
	private List<User> list = new ArrayList<User>();
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.lot_item,
										null);
			holder.lot_image = (ImageView) convertView.findViewById(R.id.lot_image);
			holder.lot_name = (TextView) convertView.findViewById(R.id.lot_name);
			holder.lot_item = (LinearLayout) convertView.findViewById(R.id.lot_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the exact string "M" picks the boy placeholder; any other gender, null included,
		// gets the girl one.
		if ("M".equals(list.get(position).getGender())) {
			options = ImageLoaderUtil
					.getListOptions(R.drawable.boy_photo);
		} else {
			options = ImageLoaderUtil
					.getListOptions(R.drawable.gril_photo);
		}
		String urlString = JiaoYouApi.getUserHead(list.get(position).getHead_pic_small_url());
		imageLoader.displayImage(urlString, holder.lot_image,
				options);
		holder.lot_name.setText(list.get(position).getLogin_id());
		
		
		MyApplication.getInstance().getLoginUser().getUser_id();
		list.get(position).getUser_id();
		
		// Set on every bind, so a recycled row's listener always points at its current position.
		holder.lot_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Intent intent = new Intent(parent.getContext(),ChatActivity.class);
					// The whole user is passed as a Serializable extra under the key "friend", and
					// the receiving screen must read that same key.
					intent.putExtra("friend", (Serializable)list.get(position));
					parent.getContext().startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView lot_image;
		Button msg;
		TextView lot_name;
		LinearLayout lot_item;
		
	}

}
