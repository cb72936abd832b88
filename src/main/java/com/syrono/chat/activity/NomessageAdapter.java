/*
 * Turns a list of User objects into rows of listview_item_my_user, showing the login id, the
 * message text and a head image. The image is loaded through the shared ImageLoader with display
 * options built from a drawable chosen by gender. Rows are recycled through a ViewHolder kept as
 * the view's tag. setUserList must be called before the adapter is attached, since getCount and
 * getView read the list directly.
 */
package com.syrono.chat.activity;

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

public class NomessageAdapter extends BaseAdapter {
	/**
	 * Held by reference: the caller's list is used directly, not copied.
	 */
	private List<User> userList;
	private DisplayImageOptions maleOptions = ImageLoaderUtil
			.getListOptions(R.drawable.boy_photo);
	private DisplayImageOptions femaleOptions = ImageLoaderUtil
			.getListOptions(R.drawable.gril_photo);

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

		// The position itself is the id, so an item's id changes if the list is reordered.
		return position;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
		Log.e("msg","执行了01");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("msg","执行了");
		ImageLoader imageLoader = ImageLoader.getInstance();
		ViewHolder viewHolder = null;
		// Inflates the row and looks up its child views only for a new row; a recycled convertView
		// gets its holder back from the tag set below, which skips the findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(parent.getContext(),
					R.layout.listview_item_my_user, null);
			viewHolder.ivUserHead = (ImageView) convertView
					.findViewById(R.id.ivFriendHead);
			viewHolder.tvUsername = (TextView) convertView
					.findViewById(R.id.tvFriendName);
			viewHolder.tvFollowed = (TextView) convertView
					.findViewById(R.id.tvFollowed);
			viewHolder.tvMsg = (TextView) convertView.findViewById(R.id.tvFriendMsg);
			viewHolder.btnMyUserHandle = (Button) convertView
					.findViewById(R.id.btnMyUserHandle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Log.e("msg","useListSize"+userList.size());
		User u = userList.get(position);
		viewHolder.tvUsername.setText(u.getLogin_id());
		viewHolder.tvMsg.setText(u.getFriendMsg());
		
		// Only an exact "M" gets the male options; any other gender, including null, falls back to
		// the female options.
		if ("M".equals(u.getGender())) {
			imageLoader.displayImage(
					JiaoYouApi.getUserHead(u.getHead_pic_small_url()),
					viewHolder.ivUserHead, maleOptions);
		} else {
			imageLoader.displayImage(
					JiaoYouApi.getUserHead(u.getHead_pic_small_url()),
					viewHolder.ivUserHead, femaleOptions);
		}
		
		// The label and a new click listener are set on every bind, so a recycled row never keeps
		// the listener from the user it showed before.
		viewHolder.btnMyUserHandle.setText("查  看");
		
		viewHolder.btnMyUserHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		private ImageView ivUserHead;   //好友头像
		private Button btnMyUserHandle; //处理按钮
		private TextView tvUsername;
		private TextView tvFollowed;     //已关注标签
		private TextView tvMsg;
	}
}
