/*
 * List adapter that shows one row per MyFriend, with an avatar, a user ID and an online-status
 * text. Rows are recycled through a view holder kept as each view's tag, and avatars load through
 * ImageDownloader with a default drawable. A long press on a row posts that row's position to the
 * Handler supplied by the owning screen, which decides what to do with it.
 */
package com.syrono.my;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.MyFriend;
import com.syrono.util.ImageDownloader;
import com.syrono.view.CircleImageView2;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater mInflater;
	private ImageDownloader mImageDownloader = null;
	private static class viewHolder {
		public CircleImageView2 userIcon;
		public TextView isOnline;
		public TextView userID;
		public LinearLayout item;
	}
	/**
	 * Holds the holder of whichever row getView handled last. It is not per-row state.
	 */
	private viewHolder holder;
	private ArrayList<MyFriend> friends;
	private Handler mhandler;

	public UserAdapter(Activity activity, ArrayList<MyFriend> list,
			Handler mhandler) {
		context = activity;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageDownloader = new ImageDownloader(context);
		friends = list;
		// The list must be non-null, because its size is read here and in getCount.
		Log.e("", "usreadapter " + friends.size());
		this.mhandler = mhandler;
	}

	/**
	 * Only swaps the reference. The list view is not notified, so the new data shows after
	 * notifyDataSetChanged or another refresh.
	 */
	public void setlist(ArrayList<MyFriend> list) {
		friends = list;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is just the position, so IDs change when items move.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated and its holder attached only when no recycled view is supplied.
		// Otherwise the stored holder is reused.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = mInflater.inflate(R.layout.zmit_layout_my_friend_item, null);
			holder.userIcon = (CircleImageView2) convertView
					.findViewById(R.id.mit_my_friend_icon);
			holder.userID = (TextView) convertView
					.findViewById(R.id.mit_my_friend_name);
			holder.isOnline = (TextView) convertView
					.findViewById(R.id.mit_my_friend_is_online);
			holder.item = (LinearLayout) convertView.findViewById(R.id.mit_userinfo);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		MyFriend friend = friends.get(position);
		// getIconURL must not return null. An empty string sets the default image directly, and
		// any other URL is downloaded with the same drawable as a fallback.
		if(friend.getIconURL().length()>0){
			mImageDownloader.download(friend.getIconURL(), holder.userIcon, R.drawable.user_iamge);
		}else{
			holder.userIcon.setImageResource(R.drawable.user_iamge);
		}
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// 长按时把条目位置交给 handler 处理
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// what = 4 tags the message for the handler, and obj carries the position boxed as
				// an Integer. Returning true consumes the long press, so no click follows it.
				Message message = new Message();
				message.what = 4;
				message.obj = position;
				mhandler.sendMessage(message);
				return true;
			}
		});
		holder.userID.setText(friends.get(position).getUserID());
		holder.isOnline.setText(friends.get(position).getIsOnline());
		return convertView;
	}

}
