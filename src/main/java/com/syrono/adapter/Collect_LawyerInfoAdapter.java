/*
 * Lists saved lawyers (User entities) with name, office, city and an avatar that Universal Image
 * Loader loads asynchronously. A row tap opens LawyerIntroduceActivity and passes the whole User
 * as the lawBean extra. The list is shared with the caller by reference and replaced whole by
 * updataAdapter.
 */
package com.syrono.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.chat.entity.User;
import com.syrono.laywer.LawyerIntroduceActivity;

import java.util.List;

/**
 * 收藏的律师. A row tap opens the lawyer's profile.
 */
public class Collect_LawyerInfoAdapter extends BaseAdapter {
	private Context context;
	private List<User> list;
	/**
	 * Options shared by every row: avatars are cached in memory, and default_lawyer shows both
	 * while loading and on failure, so an empty or broken URL still shows a picture.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.showImageOnLoading(R.drawable.default_lawyer).showImageOnFail(R.drawable.default_lawyer).build();

	public Collect_LawyerInfoAdapter(Context context, List<User> list) {
		this.context = context;
		this.list = list;
	}

	public void updataAdapter(List<User> list) {
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.lv_lawinfo_collect, null);
		}
		// Final so that the click listener below captures the User of this row.
		final User user = list.get(position);
		((TextView) view.findViewById(R.id.tv_lawyername_collect)).setText(user.getLawName());
		((TextView) view.findViewById(R.id.tv_lawyerOffice)).setText(user.getOffice());
		((TextView) view.findViewById(R.id.tv_lawyerCity)).setText(user.getCity_cname());
		ImageLoader.getInstance().displayImage(user.getLawIconUrl(),
				(ImageView) view.findViewById(R.id.iv_lawyerInfoIcon), options);
		// A new listener is set on every bind and replaces the one left on a recycled view, so a
		// reused row always opens the lawyer it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LawyerIntroduceActivity.class);
				// putExtra accepts the User only as a Serializable or Parcelable; the started
				// activity receives it under the lawBean key.
				intent.putExtra("lawBean", user);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
