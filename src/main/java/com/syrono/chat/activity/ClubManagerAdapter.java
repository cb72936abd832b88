/*
 * Turns a list of Notice objects into list rows, reusing inflated views through a ViewHolder kept
 * in each row's tag. getView picks one of three row forms from the notice type. Type 1 rows carry
 * a handle button that switches the row to its handled state, and the status is stored on the
 * Notice itself.
 */
package com.syrono.chat.activity;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.chat.common.ImageLoaderUtil;
import com.syrono.chat.entity.Notice;

import java.util.List;

public class ClubManagerAdapter extends BaseAdapter {
	private List<Notice> noticeList;
	/**
	 * Display options for each placeholder drawable, built once per adapter.
	 */
	private DisplayImageOptions clubOptions = ImageLoaderUtil.getListOptions(R.drawable.clubinfo);
	private DisplayImageOptions male = ImageLoaderUtil.getListOptions(R.drawable.boy);
	private DisplayImageOptions female= ImageLoaderUtil.getListOptions(R.drawable.girl);

	@Override
	public int getCount() {
		// setNoticeList must run before the adapter is attached; getCount reads the list directly.
		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}
	
	public void setNoticeList(List<Notice> noticeList) {
		this.noticeList = noticeList;
		Log.e("msg", "执行了01");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("msg", "执行了");
		ImageLoader imageLoader = ImageLoader.getInstance();
		ViewHolder viewHolder;
		// The layout is inflated only when there is no view to recycle; the found children are
		// cached in the tag for later binds.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.listview_item_my_user, null);
			viewHolder.ivUserHead = (ImageView) convertView.findViewById(R.id.ivFriendHead);
                viewHolder.tvUsername = (TextView) convertView.findViewById(R.id.tvFriendName);
                viewHolder.tvFollowed = (TextView) convertView.findViewById(R.id.tvFollowed);
                viewHolder.tvMsg = (TextView) convertView.findViewById(R.id.tvFriendMsg);
                viewHolder.btnMyUserHandle = (Button) convertView.findViewById(R.id.btnMyUserHandle);
                viewHolder.rlbtn = (RelativeLayout) convertView.findViewById(R.id.btnselect);
                convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Notice no=noticeList.get(position);
		// Recycled rows can come from any type, so each branch sets the visibility of the views it
		// uses.
		if(no.getNotice_type()==1){//请求加入
			viewHolder.tvUsername.setText(no.getNotice_from());
			viewHolder.tvMsg.setText(no.getPcontent());
			imageLoader.displayImage(null, viewHolder.ivUserHead, clubOptions);
			viewHolder.rlbtn.setVisibility(View.VISIBLE);
			// Status 1 means already handled: the row shows the followed text instead of the
			// button.
			if(no.getStatus()==1){
				viewHolder.btnMyUserHandle.setVisibility(View.GONE);
				viewHolder.tvFollowed.setVisibility(View.VISIBLE);
			}else{
				viewHolder.btnMyUserHandle.setVisibility(View.VISIBLE);
				viewHolder.tvFollowed.setVisibility(View.GONE);
			}
			final ViewHolder holder=viewHolder;
			// The listener is replaced on every bind, so a recycled button always acts on the
			// notice it currently shows.
			viewHolder.btnMyUserHandle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The Notice keeps the handled status, so a rebound row shows it too.
					no.setStatus(1);
					holder.btnMyUserHandle.setVisibility(View.GONE);
					holder.tvFollowed.setVisibility(View.VISIBLE);
					
				}
			});
		}else if(no.getNotice_type()==2){//被移除或者同意加入或审核通过
			viewHolder.tvUsername.setText(no.getNotice_from());
			viewHolder.tvMsg.setText(no.getPcontent());
			// Sets the drawable directly rather than going through the image loader.
			viewHolder.ivUserHead.setImageResource(R.drawable.clubinfo);
			viewHolder.rlbtn.setVisibility(View.GONE);
			viewHolder.btnMyUserHandle.setVisibility(View.GONE);
		}else{ //离开部落提醒
			viewHolder.tvUsername.setText(no.getNotice_from());
			viewHolder.tvMsg.setText(no.getPcontent());
			imageLoader.displayImage(null, viewHolder.ivUserHead, female);
			viewHolder.rlbtn.setVisibility(View.GONE);
			viewHolder.btnMyUserHandle.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder {
		private ImageView ivUserHead;
		private TextView tvUsername;
		private TextView tvMsg;
		private Button btnMyUserHandle;
		private TextView tvFollowed;
		private RelativeLayout rlbtn;
	}
}
