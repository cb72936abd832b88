/*
 * Lists users as rows with an avatar, a login id, a verification message and either an add button
 * or a followed label. The User list comes in through setUserList, which must run before the
 * adapter is attached because getCount reads the list directly. Each bind fills a tagged
 * ViewHolder and picks the avatar placeholder by gender. It then toggles the button and label from
 * the user's follow flag and wires a click that sets that flag.
 */
package com.syrono.chat.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.chat.api.JiaoYouApi;
import com.syrono.chat.common.ImageLoaderUtil;
import com.syrono.chat.entity.User;

import java.util.List;

public class NewFriendInfoAdapter extends BaseAdapter{
	private List<User> userList;
	/**
	 * Keeps a reference to the caller's list, not a copy, so later changes to it appear once the
	 * adapter is told to refresh; nothing is redrawn here.
	 */
	public void setUserList(List<User> _userList){
		this.userList = _userList;
		Log.e("msg", "执行了01");
	}
	
	/**
	 * Built once per adapter instance and shared by every row of that gender.
	 */
	private DisplayImageOptions maleOptions = ImageLoaderUtil.getListOptions(R.drawable.boy_photo);
	private DisplayImageOptions femaleOptions = ImageLoaderUtil.getListOptions(R.drawable.gril_photo);
	
	
	
	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("msg", "执行了");
		final ImageLoader imageLoader = ImageLoader.getInstance();
		// Final so the click listener below can reach this row's views.
		final ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.listview_item_my_user, null);
			
			viewHolder.ivUserHead = (ImageView)convertView.findViewById(R.id.ivFriendHead);
			viewHolder.tvUsername = (TextView)convertView.findViewById(R.id.tvFriendName);
			viewHolder.tvFollowed = (TextView)convertView.findViewById(R.id.tvFollowed);
			viewHolder.tvMsg = (TextView)convertView.findViewById(R.id.tvFriendMsg);
			viewHolder.btnMyUserHandle = (Button) convertView.findViewById(R.id.btnMyUserHandle);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Log.e("msg", "useListSize"+userList.size());
		
		// Captured by this bind's listener; the next bind replaces the listener, so a click always
		// acts on the row's current user.
		final User u = userList.get(position);
		//设置用户名称
		viewHolder.tvUsername.setText(u.getLogin_id());
		
		//设置验证信息
		viewHolder.tvMsg.setText(u.getFriendMsg());
		
		//显示用户头像
		if ("M".equals(u.getGender())) {
			imageLoader.displayImage(JiaoYouApi.getUserHead(u.getHead_pic_small_url()), viewHolder.ivUserHead, maleOptions);
		} else {
			imageLoader.displayImage(JiaoYouApi.getUserHead(u.getHead_pic_small_url()), viewHolder.ivUserHead, femaleOptions);
		}
		
		
		
		// Only exactly 1 swaps the button for the followed label; other values show the button.
		if(u.getIs_me_follow() == 1){
			viewHolder.btnMyUserHandle.setVisibility(View.GONE);					
			viewHolder.tvFollowed.setVisibility(View.VISIBLE);
		}else{
			viewHolder.btnMyUserHandle.setVisibility(View.VISIBLE);
			viewHolder.tvFollowed.setVisibility(View.GONE);
		}
		
		// The click sets the User's follow flag as well as this row's views, so a rebound row keeps
		// the followed state.
		viewHolder.btnMyUserHandle.setOnClickListener(new View.OnClickListener() {		

			@Override
			public void onClick(View arg0) {
				u.setIs_me_follow(1);
				viewHolder.btnMyUserHandle.setVisibility(View.GONE);
				viewHolder.tvFollowed.setVisibility(View.VISIBLE);
			}
		});
		return convertView;
		
		
	}
	class ViewHolder{
		private ImageView ivUserHead;
		private TextView tvUsername;
		private TextView tvFollowed;//已添加字段
		private TextView tvMsg;
		private Button btnMyUserHandle;
	}
}
