/*
 * Shows a page of mail items, each row with sender icon, title, sender and send time. Row views
 * are reused through a Holder kept in the view's tag. The adapter does not act on taps itself. A
 * long press on the row, a tap on the row, and a tap on the icon each send the caller's Handler a
 * message with what 4, 5 or 7 and the row position as obj.
 */
package com.syrono.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.EmailBean;
import com.syrono.util.ImageDownloader;

import java.util.ArrayList;

public class EmailListAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private ArrayList<EmailBean> mArrayList = null;
	private LayoutInflater mInflater;
	private int pageNumber;
	private ImageDownloader mImageDownloader = null;

	public EmailListAdapter(Context context, ArrayList<EmailBean> arrayList,
			int mCurrentPage, Handler handler) {

		mArrayList = arrayList;
		pageNumber = mCurrentPage;
		this.context = context;
		this.handler = handler;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageDownloader = new ImageDownloader(context);
	}

	/**
	 * Swaps the list without asking for a redraw, so the caller has to call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(ArrayList<EmailBean> arrayList) {
		mArrayList = arrayList;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	/**
	 * Items and ids are not exposed here; callers find the item from the position sent in each
	 * message.
	 */
	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when no view is offered for reuse. Otherwise the Holder in its
		// tag gives the child views without another findViewById.
		if (convertView == null) {

			convertView = mInflater.inflate(
					R.layout.zmit_layout_my_email_item, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.mit_id_meail_left);
			holder.title = (TextView) convertView
					.findViewById(R.id.mit_id_email_title);
			holder.sender = (TextView) convertView
					.findViewById(R.id.mit_id_email_userid);
			holder.sendTime = (TextView) convertView
					.findViewById(R.id.mit_id_email_time);
			holder.item = (LinearLayout) convertView
					.findViewById(R.id.mit_id_email_item);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		// The icon is set on every bind, so a recycled row never keeps the previous sender's
		// image. A null URL shows the default image; otherwise ImageDownloader gets the URL, the
		// view and the same default.
		if (mArrayList.get(position).getIconURL() == null) {
			holder.icon.setImageResource(R.drawable.user_iamge);
		} else {
			mImageDownloader.download(mArrayList.get(position).getIconURL(),
					holder.icon, R.drawable.user_iamge);

		}

		holder.title.setText(mArrayList.get(position).getTitle());
		holder.sender.setText(mArrayList.get(position).getSender());
		holder.sendTime.setText(mArrayList.get(position).getSendTime());

		// Listeners are set again on each bind so the position they send matches the row's current
		// item. The long press returns true to consume the event, so no plain click follows it.
		holder.item.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				Message msg = new Message();
				msg.what = 4;
				// The position goes in boxed as an Integer, which the handler has to unbox.
				msg.obj = position;
				handler.sendMessage(msg);
				return true;
			}
		});
		holder.item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = 5;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});
		holder.icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = 7;
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	/**
	 * Caches the five child views of one row so rebinding skips the view lookups.
	 */
	private class Holder {
		public ImageView icon;
		public TextView title;
		public TextView sender;
		public TextView sendTime;
		public LinearLayout item;
	}

}
