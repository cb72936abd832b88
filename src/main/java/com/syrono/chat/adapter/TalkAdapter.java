/*
 * Renders the conversation list, one row per User entry, showing a picture, a title, the last
 * message, its time and an unread badge. Entries whose lastMsgType is "8", "9", "10" or "11" are
 * system channels with a fixed icon and title. Any other type is a person: the avatar loads
 * through the shared ImageLoader with a gender-based placeholder, and the login id is the title.
 * The list arrives through setUserList and must be set before the adapter is attached, because
 * getCount reads it directly.
 */
package com.syrono.chat.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.chat.api.JiaoYouApi;
import com.syrono.chat.common.DateUtil;
import com.syrono.chat.common.ImageLoaderUtil;
import com.syrono.chat.entity.User;
import com.syrono.view.RoundAngleImageView;

import java.util.List;

public class TalkAdapter extends BaseAdapter {

	private List<User> userList;

	public void setUserList(List<User> _userList) {
		this.userList = _userList;
	}

	/**
	 * options is reassigned on each person bind, so it holds only the placeholder for the row
	 * drawn last.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.talk_item,
					null);
			holder.talk_name = (TextView) convertView
					.findViewById(R.id.talk_name);
			holder.talk_img = (RoundAngleImageView) convertView
					.findViewById(R.id.talk_img);
			holder.talk_msg = (TextView) convertView
					.findViewById(R.id.talk_msg);
			holder.tab_count = (TextView) convertView
					.findViewById(R.id.tab_count);
			holder.talk_date = (TextView) convertView
					.findViewById(R.id.talk_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		System.out.println("---------type=" + userList.get(position).getLastMsgType());
		// 新朋友
		if ("8".equals(userList.get(position).getLastMsgType())) {
			holder.talk_img.setImageResource(R.drawable.newfriend);
			holder.talk_name.setText("新朋友");
			
			holder.talk_msg.setText(userList.get(position).getLastmsg());
			// Long.parseLong throws NumberFormatException on a null or non-numeric time, so every
			// entry needs a numeric timestamp string.
			holder.talk_date.setText(DateUtil.ToChatTime(Long.parseLong(userList.get(position).getLastMsgTime())));
		
			// The badge hides only for the exact string "0"; any other value, empty included,
			// shows the badge with that text.
			if (!("0".equals(userList.get(position).getUnreadCount()))) {
				holder.tab_count.setVisibility(View.VISIBLE);
				holder.tab_count.setText(userList.get(position).getUnreadCount());
			} else {
				holder.tab_count.setVisibility(View.GONE);
			}
		//俱乐部消息
		} else if("9".equals(userList.get(position).getLastMsgType())) {
			holder.talk_img.setImageResource(R.drawable.clubinfo);
			holder.talk_name.setText("俱乐部消息");
			
			holder.talk_msg.setText(userList.get(position).getLastmsg());
			holder.talk_date.setText(DateUtil.ToChatTime(Long.parseLong(userList.get(position).getLastMsgTime())));
		
			if (!"0".equals(userList.get(position).getUnreadCount())) {
				holder.tab_count.setVisibility(View.VISIBLE);
				holder.tab_count.setText(userList.get(position).getUnreadCount());
			} else {
				holder.tab_count.setVisibility(View.GONE);
			}	
		//主题回复
		}else if("10".equals(userList.get(position).getLastMsgType())) {
			holder.talk_img.setImageResource(R.drawable.topicreply);
			holder.talk_name.setText("主题回复");
			
			holder.talk_msg.setText(userList.get(position).getLastmsg());
			holder.talk_date.setText(DateUtil.ToChatTime(Long.parseLong(userList.get(position).getLastMsgTime())));
		
			if (!"0".equals(userList.get(position).getUnreadCount())) {
				holder.tab_count.setVisibility(View.VISIBLE);
				holder.tab_count.setText(userList.get(position).getUnreadCount());
			} else {
				holder.tab_count.setVisibility(View.GONE);
			}
		//邮件提醒
		}else if("11".equals(userList.get(position).getLastMsgType())) {
			holder.talk_img.setImageResource(R.drawable.newmessage);
			holder.talk_name.setText("邮件提醒");
			
			holder.talk_msg.setText(userList.get(position).getLastmsg());
			holder.talk_date.setText(DateUtil.ToChatTime(Long.parseLong(userList.get(position).getLastMsgTime())));
	
			if (!"0".equals(userList.get(position).getUnreadCount())) {
				holder.tab_count.setVisibility(View.VISIBLE);
				holder.tab_count.setText(userList.get(position).getUnreadCount());
			} else {
				holder.tab_count.setVisibility(View.GONE);
			}
		} else {

			// Exactly "M" picks the male placeholder; anything else, null included, picks the
			// female one.
			if ("M".equals(userList.get(position).getGender())) {
				options = ImageLoaderUtil.getListOptions(R.drawable.boy_photo);
			} else {
				options = ImageLoaderUtil.getListOptions(R.drawable.gril_photo);
			}
			String urlString = JiaoYouApi.getUserHead(userList.get(position)
					.getHead_pic_small_url());
			// System rows set their picture with setImageResource instead, so only person rows go
			// through the loader.
			imageLoader.displayImage(urlString, holder.talk_img, options);

			holder.talk_name.setText(userList.get(position).getLogin_id());
			// The name colour is set only here, so a system row drawn into a recycled view keeps
			// whatever colour that view last had.
			holder.talk_name.setTextColor(Color.BLACK);
			holder.talk_msg.setText(userList.get(position).getLastmsg());
			holder.talk_date.setText(DateUtil.ToChatTime(Long.parseLong(userList.get(position).getLastMsgTime())));
			if (!"0".equals(userList.get(position).getUnreadCount())) {
				holder.tab_count.setVisibility(View.VISIBLE);
				holder.tab_count.setText(userList.get(position).getUnreadCount());
			} else {
				holder.tab_count.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView talk_name;
		RoundAngleImageView talk_img;
		TextView talk_msg;
		TextView talk_date;
		TextView tab_count;
	}
}
